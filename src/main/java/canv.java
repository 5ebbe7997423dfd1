import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Scrollable field of tile images with text labels; the thread repaints it every 64 ms while it
 * is the open scheme.
 */
public class canv extends Canvas implements Runnable{
	Image map[],details[]=new Image[71]; // карта, детали
	int cols,rows,width,height,cellSize,offsetX,offsetY; //ширина и т.д.
	Thread thread=new Thread(this); //поток
	load load=new load(); //загрузка разметки
	edit editor; //редактор
	boolean editing=false,first=true; //флаги редактирования и первого запуска
	int index=0; //индекс текущей ячейки
	public void imgload(){
		try{
			// Loads img/0.png..img/70.png; the first failure ends the loop and leaves later
			// entries null.
			for(int i=0;i<details.length;i++){ //грузим детали
				details[i]=Image.createImage("img/"+i+".png");
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Cell ids are 1-based, hence the -1. Rotation codes equal Sprite's TRANS_ROT180=3,
	 * TRANS_ROT90=5, TRANS_ROT270=6; any other code draws unrotated. An id of 0 gives index -1,
	 * and the caught exception leaves the remaining cells null.
	 */
	public void mapload(){ //генерируем поле с повёрнутыми ячейками
		try{
			for(int i=0;i<cols*rows;i++){
				int rot,cell;
				rot=load.nextRot();
				cell=load.nextCell()-1;
				switch(rot){
					case(Sprite.TRANS_NONE):{
						map[i]=details[cell];
						break;
					}
					case(Sprite.TRANS_ROT180):{
						map[i]=Image.createImage(details[cell],0,0,details[cell].getWidth(),details[cell].getHeight(),Sprite.TRANS_ROT180);
						break;
					}
					case(Sprite.TRANS_ROT90):{
						map[i]=Image.createImage(details[cell],0,0,details[cell].getWidth(),details[cell].getHeight(),Sprite.TRANS_ROT90);
						break;
					}
					case(Sprite.TRANS_ROT270):{
						map[i]=Image.createImage(details[cell],0,0,details[cell].getWidth(),details[cell].getHeight(),Sprite.TRANS_ROT270);
						break;
					}
					default:{
						map[i]=details[cell];
						break;
					}
				}
			}
		}
		catch(Exception e){}
	}
	
	public void run(){
		// Ends once another canvas (or a restarted MIDlet) holds MainMidlet.instance.canvas. first
		// covers the start: it falls at the first paint, after MainMidlet has assigned this canvas.
		while(first||MainMidlet.instance.canvas==this){
			try{
				thread.sleep(64);
			}
			catch(Exception e){}
			repaint();
		}
	}
	
	public void paint(Graphics g){ //отображаем все: пооле, разметку, кнопки...
		// edit reads MainMidlet.instance.canvas, which is assigned only after this constructor
		// returns, so the editor is built on first paint.
		if(first){
			editor=new edit();
			first=false;
		}
		index=0;
		g.setColor(0xffffff);
		g.fillRect(0,0,width,height);
		g.setColor(0xeeeeee);
		g.fillRect(offsetX,offsetY,cols*cellSize,rows*cellSize);
		// Cells are stored column by column: index = column*rows + row, e.g. rows=2, column 1, row
		// 1 gives 3. index also advances for hidden cells.
		for(int i=0;i<cols;i++){ // рисуем поле
			for(int j=0;j<rows;j++){
				// Only cells overlapping the screen are drawn.
				if(offsetX+i*cellSize<width&&offsetX+i*cellSize>-cellSize&&offsetY+j*cellSize<height&&offsetY+j*cellSize>-cellSize){
					g.drawImage(map[index],offsetX+i*cellSize,offsetY+j*cellSize,Graphics.TOP|Graphics.LEFT); //отображаем видимое :)
				}
				index++;
			}
		}
		g.setColor(0xff0000);
		g.drawRect(offsetX-2,offsetY-2,cols*cellSize+4,rows*cellSize+4); // ОКАНТОВКА
		g.setColor(0xff);
		for(int i=0;i<load.count;i++){
			g.drawString((String)load.texts.elementAt(i),offsetX+Integer.parseInt((String)load.xs.elementAt(i)),offsetY+Integer.parseInt((String)load.ys.elementAt(i)),Graphics.TOP|Graphics.LEFT); // ТЕКСТ З РАЗМЕТКИ
		}
		g.setColor(160);
		g.fillRect(0,height-15,width,16); //подложка под кнопки =)
		g.setColor(0xffffff);
		if(!editing){ // едитинг выкл - кнопки - редактор
			g.drawString("Редактировать",1,height-4,Graphics.LEFT|Graphics.BASELINE);
			g.drawString("В меню",width-1,height-4,Graphics.RIGHT|Graphics.BASELINE);
		}
		else{ //едитинг вкл - кнопки - эдитор. рис
			g.drawString("Сохранить",1,height-4,Graphics.LEFT|Graphics.BASELINE);
			g.drawString("Отмена",width-1,height-4,Graphics.RIGHT|Graphics.BASELINE);
			editor.paint(g);
		}
	}
	
	public void keyPressed(int code){
		if(!editing){ //едитинг выкл
			// -6 and -7 match the left and right labels drawn at the bottom. Moving by whole cells
			// keeps a cell under the centred cursor.
			switch(code){
				case(-7):{ // в меню
					MainMidlet.instance.display.setCurrent(MainMidlet.instance.menu);
					break;
				}
				case(-6):{
					editing=true;
					break;
				}
				case(KEY_NUM4):{
					offsetX+=cellSize;
					break;
				}
				case(KEY_NUM6):{
					offsetX-=cellSize;
					break;
				}
				case(KEY_NUM2):{
					offsetY+=cellSize;
					break;
				}
				case(KEY_NUM8):{
					offsetY-=cellSize;
					break;
				}
			}
		}
		else{
			editor.key(code); // в редактор её
		}
	}

	public void keyRepeated(int i){
		keyPressed(i);
	}
	
	public canv(String url,int w, int h){
		setFullScreenMode(true);
		width=getWidth();
		height=getHeight();
		imgload();
		// The width of the first tile is the step on both axes.
		cellSize=(details[0].getWidth());
		// Compared by reference, so only the literal passed from MainMidlet selects a new scheme.
		if(url!="NEW"){ //грузим с пути или создаем
			load.load(url,0,0);
		}
		else{
			load.load("NEW",w,h);
			editing=true;
		}
		cols=load.cols;
		rows=load.rows;
		map=new Image[rows*cols];
		mapload();
		// Puts cell (0,0) under the cursor frame that edit draws at the screen centre.
		offsetX= width/2-cellSize/2;
		offsetY= height/2-cellSize/2;
		// Started last so run never repaints before map is filled.
		thread.start();
	}
}
