import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads a scheme file or builds a blank one; mapload takes the cells one at a time.
 */
public class load{
	int cols=0,rows=0,count=0,rotIndex=-1,cellIndex=-1; //размер поля, кол-во надписей и индексы уже взятых ячеек
	int[] cellIds,rotations; //массив ид деталей, массив поворотов (")
	Vector xs=new Vector(),ys=new Vector(),texts=new Vector(); //поля с "хардом" -- координаты надписи и сам текст
	InputStream in; //входящий поток
	FileConnection conn; // файл
	DataInputStream input; //поток данных
	
	public void load(String url,int w,int h){ //обработчик файла карты
		// Compared by reference to the literal canv passes. A new scheme fills every cell with id
		// 1 (details[0]) and rotation 0.
		if(url=="NEW"){ // если новая раскроечка
			cols=w;
			rows=h;
			cellIds=new int[cols*rows];
			rotations=new int[cols*rows];
			for(int i=0;i<cols*rows;i++){
				cellIds[i]=1;
				rotations[i]=0;
			}
			return;
		}
		// If opening or reading fails, the field is empty: cols, rows and count are 0.
		try{
			conn=(FileConnection)Connector.open("file:///"+url,Connector.READ); //открываем
			in=conn.openInputStream();
			input=new DataInputStream(in);
			// Same layout save_file writes; ids and rotations are single unsigned bytes.
			cols=input.readInt(); // грузим данные
			rows=input.readInt();
			cellIds=new int[cols*rows];
			rotations=new int[cols*rows];
			for(int i=0;i<cols*rows;i++){
				cellIds[i]=input.read();
				rotations[i]=input.read();
			}
			count=input.readInt();
			for(int i=0;i<count;i++){
				xs.addElement(Integer.toString(input.readInt())); // координаты храним строками
				ys.addElement(Integer.toString(input.readInt()));
				texts.addElement(input.readUTF());
			}
			in.close();
			conn.close(); //закрываем
			input.close();
		}
		catch(Exception e){
			cols=0; rows=0; count=0;
			xs.removeAllElements(); ys.removeAllElements(); texts.removeAllElements();
			try{conn.close();input.close();}catch(Exception x){}
		}
	}
	
	/**
	 * Indexes start at -1, so the first call returns element 0; each call advances and nothing
	 * resets it.
	 */
	public int nextCell(){ // для мапгенератора из канваса
		cellIndex++;
		return cellIds[cellIndex];
	}
	
	public int nextRot(){
		rotIndex++;
		return rotations[rotIndex];
	}
}
