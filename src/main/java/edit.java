import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Editor overlay: cursor frame fixed at the screen centre, tile picker and text placement.
 */
public class edit{
	int colorStep=10,colorPhase=0,offsetX=MainMidlet.instance.canvas.offsetX,offsetY=MainMidlet.instance.canvas.offsetY,detailIndex=0,cols,rows,cellSize,width,height;
	int[] rotations,cellIds;
	boolean VIBOR=false,TEXT=false; // выбор детали и текст
	public void paint(Graphics g){
		//рисуем эдит: поле, панель вибора, перезаписываем оффсеты основыне, цикл цветов ))))
		offsetX=MainMidlet.instance.canvas.offsetX;
		offsetY=MainMidlet.instance.canvas.offsetY;
		// Red falls as green rises; colorPhase steps by 10 between 10 and 250 and reverses at each
		// end.
		g.setColor(255-colorPhase,colorPhase,0);
		colorPhase+=colorStep;
		if(colorPhase==250) colorStep=-10;
		if(colorPhase==10) colorStep=10;
		g.drawRect(width/2-cellSize/2,height/2-cellSize/2,cellSize,cellSize); // тут рисуем цикл цветов в центре экрана
		if(VIBOR&&!TEXT){ // если активен режим вибора детали
			g.setColor(0xff);
			g.fillRoundRect(0,30,width,height-60,60,60); // подложка
			g.setColor(0xffff00);
			g.fillTriangle(30,height/2, 40,height/2-5, 40,height/2+5); //стрелки
			g.fillTriangle(width-30,height/2, width-40,height/2-5, width-40,height/2+5);
			g.setColor(0xffffff);
			g.drawString("Выбор детали",width/2,40,Graphics.HCENTER|Graphics.TOP); //хедер
			g.setColor(0xffffff);
			g.fillRect(width/2-MainMidlet.instance.canvas.details[detailIndex].getWidth()/2,height/2-MainMidlet.instance.canvas.details[detailIndex].getHeight()/2,MainMidlet.instance.canvas.details[detailIndex].getWidth(),MainMidlet.instance.canvas.details[detailIndex].getHeight()); //подложка
			g.drawImage(MainMidlet.instance.canvas.details[detailIndex],width/2,height/2,Graphics.HCENTER|Graphics.VCENTER); // деталь
		}
		if(TEXT){ g.setColor(0xff); g.drawString(MainMidlet.instance.textBox.getString(),width/2-cellSize/2+1,height/2-cellSize/2+1,Graphics.LEFT|Graphics.TOP);} //если вывод текста
	}
	
	/**
	 * Outside the picker: -7 leaves editing, -6 opens saveBox, * first opens the text box and then
	 * places the text, 0 deletes texts at the cursor, 2/4/6/8 scroll, 5 opens the picker, 3
	 * rotates. In the picker: 4/6 cycle tiles with wraparound, 5 places the tile, -7 cancels.
	 */
	public void key(int k){
		if(!VIBOR){ // обычный режим редактора
			switch(k){
				case(-7):{ //выход
					MainMidlet.instance.canvas.editing=false;
					break;
				}
				case(-6):{ //экспорт даных
					MainMidlet.instance.display.setCurrent(MainMidlet.instance.saveBox);
					break;
				}
				case(Canvas.KEY_STAR):{ //* на древней технике -- ввести/поставить текст
					if(TEXT){
						// Stored relative to the field (screen x minus offsetX) so the text moves
						// with it; the +1 matches the inset used when paint draws it.
						MainMidlet.instance.canvas.load.xs.addElement(Integer.toString(width/2-cellSize/2+1-offsetX)); // экспорт элементов в КЛАСС Load
						MainMidlet.instance.canvas.load.ys.addElement(Integer.toString(height/2-cellSize/2+1-offsetY));
						MainMidlet.instance.canvas.load.texts.addElement(MainMidlet.instance.textBox.getString());
						TEXT=false;
						MainMidlet.instance.canvas.load.count++;
					}
					else{
						MainMidlet.instance.display.setCurrent(MainMidlet.instance.textBox); // ввод текста
						TEXT=true;
					}
					break;
				}
				case(Canvas.KEY_NUM0):{ //ноль - удалить текст под курсором
					for(int i=0;i<MainMidlet.instance.canvas.load.count;i++){
						// Compares against the same string form written when placing, so only
						// texts placed at this cell are found.
						if((MainMidlet.instance.canvas.load.xs.elementAt(i)).equals(Integer.toString(width/2-cellSize/2+1-offsetX))&&(MainMidlet.instance.canvas.load.ys.elementAt(i)).equals(Integer.toString(height/2-cellSize/2+1-offsetY))){
							MainMidlet.instance.canvas.load.xs.removeElementAt(i);
							MainMidlet.instance.canvas.load.ys.removeElementAt(i);
							MainMidlet.instance.canvas.load.texts.removeElementAt(i);
							MainMidlet.instance.canvas.load.count--;
							i--; // the next text has moved into place i
						}
					}
					break;
				}
				case(Canvas.KEY_NUM2):{
					MainMidlet.instance.canvas.offsetY+=cellSize;
					break;
				}
				case(Canvas.KEY_NUM6):{
					MainMidlet.instance.canvas.offsetX-=cellSize;
					break;
				}
				case(Canvas.KEY_NUM8):{
					MainMidlet.instance.canvas.offsetY-=cellSize;
					break;
				}
				case(Canvas.KEY_NUM4):{
					MainMidlet.instance.canvas.offsetX+=cellSize;
					break;
				}
				case(Canvas.KEY_NUM5):{
					VIBOR=true;
					break;
				}
				case(Canvas.KEY_NUM3):{
					// Cell under the cursor, column-major like canv.paint. Offsets change only by
					// whole cells from the centred start, so the divisions are exact: cursor x
					// 110, offsetX 50 and cellSize 20 give column 3. Off the field nothing turns.
					if(onField()) rotate(((width/2-cellSize/2-MainMidlet.instance.canvas.offsetX)/cellSize)*rows+(height/2-cellSize/2-MainMidlet.instance.canvas.offsetY)/cellSize); //тут вращаем деталь
				}
			}
		}
		else{
			switch(k){
				case(-7):{
					VIBOR=false;
					break;
				}
				case(Canvas.KEY_NUM6):{ //вправо тыкнули
					detailIndex++;
					if(detailIndex>MainMidlet.instance.canvas.details.length-1){
						detailIndex=0;
					}
					break;
				}
				case(Canvas.KEY_NUM4):{ //влево
					detailIndex--;
					if(detailIndex<0){
						detailIndex=MainMidlet.instance.canvas.details.length-1;
					}
					break;
				}
				case(Canvas.KEY_NUM5):{
					// Same cursor index as for rotate; off the field the picker just closes.
					if(!onField()){ VIBOR=false; break; }
					MainMidlet.instance.canvas.map[(width/2-cellSize/2-MainMidlet.instance.canvas.offsetX)/cellSize*rows+(height/2-cellSize/2-MainMidlet.instance.canvas.offsetY)/cellSize]=MainMidlet.instance.canvas.details[detailIndex]; //центр - вставить деталь на место курсора
					// Ids are kept 1-based to match mapload, and the rotation resets because the
					// placed image is unrotated.
					cellIds[(width/2-cellSize/2-MainMidlet.instance.canvas.offsetX)/cellSize*rows+(height/2-cellSize/2-MainMidlet.instance.canvas.offsetY)/cellSize]=detailIndex+1;
					rotations[(width/2-cellSize/2-MainMidlet.instance.canvas.offsetX)/cellSize*rows+(height/2-cellSize/2-MainMidlet.instance.canvas.offsetY)/cellSize]=Sprite.TRANS_NONE;
					VIBOR=false;
					break;
				}
			}
		}
	}
	
	/** True while the cursor frame is over a cell, so the column-major index names that cell. */
	boolean onField(){
		int x=width/2-cellSize/2-MainMidlet.instance.canvas.offsetX,y=height/2-cellSize/2-MainMidlet.instance.canvas.offsetY;
		return x>=0&&x<cols*cellSize&&y>=0&&y<rows*cellSize;
	}
	
	/**
	 * Each call turns the current image another 90 degrees, and the code steps 0, 5, 3, 6, 0 (0,
	 * 90, 180, 270 degrees in Sprite terms), as mapload reads them; unknown codes count as 0. A
	 * bad index is swallowed by the catch.
	 */
	public void rotate(int i){
		try{
			switch(rotations[i]){ //вращаем деталь
				case(Sprite.TRANS_NONE):{
					MainMidlet.instance.canvas.map[i]=Image.createImage(MainMidlet.instance.canvas.map[i],0,0,MainMidlet.instance.canvas.map[i].getWidth(),MainMidlet.instance.canvas.map[i].getHeight(),Sprite.TRANS_ROT90);
					rotations[i]=Sprite.TRANS_ROT90;
					break;
				}
				case(Sprite.TRANS_ROT180):{
					MainMidlet.instance.canvas.map[i]=Image.createImage(MainMidlet.instance.canvas.map[i],0,0,MainMidlet.instance.canvas.map[i].getWidth(),MainMidlet.instance.canvas.map[i].getHeight(),Sprite.TRANS_ROT90);
					rotations[i]=Sprite.TRANS_ROT270;
					break;
				}
				case(Sprite.TRANS_ROT90):{
					MainMidlet.instance.canvas.map[i]=Image.createImage(MainMidlet.instance.canvas.map[i],0,0,MainMidlet.instance.canvas.map[i].getWidth(),MainMidlet.instance.canvas.map[i].getHeight(),Sprite.TRANS_ROT90);
					rotations[i]=Sprite.TRANS_ROT180;
					break;
				}
				case(Sprite.TRANS_ROT270):{
					MainMidlet.instance.canvas.map[i]=Image.createImage(MainMidlet.instance.canvas.map[i],0,0,MainMidlet.instance.canvas.map[i].getWidth(),MainMidlet.instance.canvas.map[i].getHeight(),Sprite.TRANS_ROT90);
					rotations[i]=Sprite.TRANS_NONE;
					break;
				}
				default:{
					MainMidlet.instance.canvas.map[i]=Image.createImage(MainMidlet.instance.canvas.map[i],0,0,MainMidlet.instance.canvas.map[i].getWidth(),MainMidlet.instance.canvas.map[i].getHeight(),Sprite.TRANS_ROT90);
					rotations[i]=Sprite.TRANS_ROT90;
					break;
				}
			}
		}
		catch(Exception e){}
	}
	
	public edit(){ // конструктор... импорт даных
		cols=MainMidlet.instance.canvas.cols;
		rows=MainMidlet.instance.canvas.rows;
		cellSize=MainMidlet.instance.canvas.cellSize;
		width=MainMidlet.instance.canvas.width;
		height=MainMidlet.instance.canvas.height;
		// The same arrays as in load, so changes here are what save_file writes.
		rotations=MainMidlet.instance.canvas.load.rotations;
		cellIds=MainMidlet.instance.canvas.load.cellIds;
	}
}
