/*
 * Builds the MIDlet's screens and routes their commands: the menu leads to a size form for a new
 * scheme, a path box for loading one, the about text, or exit. commandAction tells screens apart
 * by comparing both the command and the screen that sent it. The canvas field holds the open
 * scheme, which canv and edit reach through the static instance. save_file writes in the layout
 * load reads back: cols, rows, a byte pair per cell, the label count, then x, y and text for each
 * label.
 */
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener{
	Display display=Display.getDisplay(this); //дисплей
	canv canvas; //рисовалка
	Form infoForm; //о программе
	List menu; //меню
	TextBox urlBox; //ввод пути
	TextBox saveBox; //ввод пути
	TextField widthField; //ширина
	TextField heightField; //высота
	Form newForm; // СОЗДАТЬ
	String[] menuItems={"Создать","Загрузить","О программе","Выход"};
	static MainMidlet instance;
	/**
	 * One okCommand object is added to urlBox, saveBox, newForm and textBox, so each branch also
	 * checks d.
	 */
	Command okCommand,backCommand; // ок, назад
	FileConnection conn; //файл
	OutputStream out; 
	InputStream in;  //поток
	DataOutputStream output; 
	TextBox textBox=new TextBox("Ваш текст", "", 20, TextField.ANY); //ввод текста
	String answer; //сбщ о результате сохранения
	String aboutText=""; // о программе
	/**
	 * Last byte read in about(); -1 ends the loop.
	 */
	int ch;
	
	public void startApp(){ //старт
		display.setCurrent(menu);
	}
	
	public void pauseApp(){}
	
	public void destroyApp(boolean unconditional){
		canvas=null; // ends the open canvas's repaint thread
		notifyDestroyed();
	}
	
	public void commandAction(Command c,Displayable d){ //команды
		// If the path cannot be read, load leaves the field empty with cols and rows 0.
		if(c==okCommand&&d==urlBox){
			canvas=new canv(urlBox.getString(),0,0);
			display.setCurrent(canvas);
		}
		if(c==okCommand&&d==saveBox){
			save_file(saveBox.getString());
		}
		if(c==okCommand&&d==newForm){
			// canv spots a new scheme by reference to this "NEW" literal. Both fields must hold
			// digits; an empty field makes parseInt throw, and the form stays open.
			try{
				canvas=new canv("NEW",Integer.parseInt(widthField.getString()),Integer.parseInt(heightField.getString()));
				display.setCurrent(canvas);
			}
			catch(Exception e){}
		}
		// edit has already set its TEXT flag, so returning to the canvas lets the next * key place
		// this text.
		if(c==okCommand&&d==textBox){
			display.setCurrent(canvas);
		}
		// The implicit menu list sends SELECT_COMMAND when an item is chosen.
		if(c==List.SELECT_COMMAND){
			switch(menu.getSelectedIndex()){
				case(0):{
					display.setCurrent(newForm);
					break;
				}
				case(1):{
					display.setCurrent(urlBox);
					break;
				}
				case(2):{
					about();
					break;
				}
				case(3):{
					// Last case, so no break is needed.
					destroyApp(true);
				}
			}
		}
		if(c==backCommand){
			display.setCurrent(menu);
		}
	}
	
	public void save_file(String name){ // сохранение
		try{
			conn=(FileConnection)Connector.open("file:///"+name,Connector.READ_WRITE);
			// Deleting and recreating discards the old file's content before writing.
			if (conn.exists()){conn.delete();} conn.create();
			out=conn.openOutputStream();
			output=new DataOutputStream(out);
			output.writeInt(canvas.editor.cols);
			output.writeInt(canvas.editor.rows);
			for(int i=0;i<canvas.editor.cols*canvas.editor.rows;i++){
				// write keeps only the low 8 bits and load reads each back with read(), so ids and
				// rotations round-trip only within 0..255.
				output.write(canvas.editor.cellIds[i]);
				output.write(canvas.editor.rotations[i]);
			}
			output.writeInt(canvas.load.count);
			for(int i=0;i<canvas.load.count;i++){
				// Label coordinates are kept as strings in load's vectors, so they are parsed back
				// to ints for writing.
				output.writeInt(Integer.parseInt((String)canvas.load.xs.elementAt(i)));
				output.writeInt(Integer.parseInt((String)canvas.load.ys.elementAt(i)));
				output.writeUTF((String)canvas.load.texts.elementAt(i));
			}
			out.close();
			conn.close();
			output.close();
			answer="Файл успешно сохранен!";
		}
		catch(Exception e){
			try{conn.close();output.close();}catch(Exception x){}
			answer="ВНИМАНИЕ! \n Произошла ошибка!";
		}
		// The canvas is made current first, so the alert shows over it and returns to it after Ок.
		display.setCurrent(canvas);
		display.setCurrent(new Alert("Информацию",answer,null,AlertType.INFO));
	}
	
	public void about(){
		ch=0;
		aboutText="";
		try{
			in=getClass().getResourceAsStream("about.txt");
			while(ch!=-1){
				ch=in.read();
				// read() returns at most 255, so only bytes 192..255 are shifted; byte 192 becomes
				// char 1040, Cyrillic capital A, as in the single-byte windows-1251 layout.
				if(ch!=-1) aboutText+=(char)(((ch>=192)&(ch<=271))?ch+848:ch); // однобайтовая кириллица -> юникод
			}
			in.close();
			// Clearing first stops repeated visits from stacking copies of the text.
			infoForm.deleteAll();
			infoForm.append(aboutText);
			display.setCurrent(infoForm);
		}
		catch(Exception e){}
	}
	
	public MainMidlet(){
		instance=this;
		
		urlBox=new TextBox("URL:","c:/other/.cxema",155,TextField.ANY| TextField.URL);
		urlBox.setCommandListener(this);
		// okCommand is created here, so this must run before the later addCommand calls that reuse
		// it.
		urlBox.addCommand(okCommand=new Command("Ок",Command.OK,0));
		
		saveBox=new TextBox("сохранить","c:/other/next9.cxema",150,TextField.ANY| TextField.URL);
		saveBox.setCommandListener(this);
		saveBox.addCommand(okCommand);
		
		menu=new List("меню",Choice.IMPLICIT,menuItems,null);
		menu.setCommandListener(this);
		
		widthField=new TextField("ширина схемы","",10,TextField.NUMERIC);
		heightField=new TextField("высота схемы","",10,TextField.NUMERIC);
		
		newForm=new Form("Новая схема");
		newForm.setCommandListener(this);
		newForm.addCommand(okCommand);
		newForm.append(widthField);
		newForm.append(heightField);
		
		infoForm=new Form("О программе");
		infoForm.setCommandListener(this);
		infoForm.addCommand(backCommand=new Command("назад",Command.BACK,0));
		
		textBox.setCommandListener(this);
		textBox.addCommand(okCommand);
	}
}
