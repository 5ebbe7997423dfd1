/*
 * End-to-end tests of MainMidlet run inside MicroEmulator's headless runner, with user.home
 * pointed under target so the emulated c: drive is a real folder the tests can seed and read.
 * start() launches a fresh emulator for each test. Menus are driven through commandAction and the
 * canvas through keyPressed, and each step waits until the expected screen is current or the
 * canvas has repainted. sample() builds the binary scheme layout, and the save test compares the
 * written file with it byte for byte.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Starts the real MainMidlet in MicroEmulator's Headless emulator for each test and drives it as
 * the emulator does: the screens' own commands and the canvas's key codes.
 */
public class MainMidletTest{
	static final File HOME=new File("target/phone-home").getAbsoluteFile();
	static final File FILES=new File(HOME,".microemulator/filesystem");
	MainMidlet m;

	@Before
	public void start() throws Exception{
		// Headless AWT must be set before the emulator starts, and user.home is what places its
		// file system under HOME.
		System.setProperty("java.awt.headless","true");
		System.setProperty("user.home",HOME.getPath());
		// The default load and save paths point into c:/other. c:/missing is never created, and
		// the failure cases rely on that.
		new File(FILES,"c:/other").mkdirs();
		// The FileSystem implementation gives the MIDlet file access. Its static instance is read
		// once main has started it.
		org.microemu.app.Headless.main(new String[]{"--impl","org.microemu.cldc.file.FileSystem","--appclassloader","system","MainMidlet"});
		m=MainMidlet.instance;
		waitFor(m.menu);
	}

	void waitFor(Displayable d) throws Exception{
		// Polls for up to five seconds (100 tries of 50 ms), since screens change on the
		// emulator's own thread.
		for(int i=0;i<100&&m.display.getCurrent()!=d;i++) Thread.sleep(50);
		assertSame(d,m.display.getCurrent());
	}

	void select(int item){
		m.menu.setSelectedIndex(item,true);
		m.commandAction(List.SELECT_COMMAND,m.menu);
	}

	/** Waits for the canvas's paint, which builds the editor and, in editing, hands it the offsets. */
	void painted() throws Exception{
		canv c=m.canvas;
		// In editing mode it also waits until the editor's offsets match the canvas's, so a scroll
		// is never checked half-applied.
		for(int i=0;i<100&&(c.editor==null||c.editing&&(c.editor.offsetX!=c.offsetX||c.editor.offsetY!=c.offsetY));i++) Thread.sleep(20);
		assertNotNull(c.editor);
	}

	void keys(int... codes) throws Exception{
		for(int code:codes){
			// These are MIDP Canvas key codes: 48 to 57 are digits 0 to 9 and 42 is the star key.
			// In these tests, -6 enters editing and -7 steps back.
			m.canvas.keyPressed(code);
			painted();
		}
	}

	void create(int w,int h) throws Exception{
		select(0);
		waitFor(m.newForm);
		m.widthField.setString(""+w);
		m.heightField.setString(""+h);
		m.commandAction(m.okCommand,m.newForm);
		waitFor(m.canvas);
		painted();
	}

	void load(String path) throws Exception{
		select(1);
		waitFor(m.urlBox);
		m.urlBox.setString(path);
		m.commandAction(m.okCommand,m.urlBox);
		waitFor(m.canvas);
		painted();
	}

	/** Writes sample() as c:/other/s.cxema and opens it with Загрузить. */
	void loadSample() throws Exception{
		Files.write(new File(FILES,"c:/other/s.cxema").toPath(),sample());
		load("c:/other/s.cxema");
	}

	/** * opens the text box, Ок returns to the canvas, * places the text at the cursor. */
	void placeText(String text) throws Exception{
		keys(42);
		waitFor(m.textBox);
		m.textBox.setString(text);
		m.commandAction(m.okCommand,m.textBox);
		waitFor(m.canvas);
		// TEXT stays true between the two star presses while the text waits to be placed. The
		// second press places it and clears the flag.
		assertTrue(m.canvas.editor.TEXT);
		keys(42);
		assertFalse(m.canvas.editor.TEXT);
	}

	/** A 2x1 scheme: ids 5 and 7, rotations 3 and 0, one text "ab" at (1,17). */
	static byte[] sample() throws Exception{
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bytes);
		// Layout is column count, row count, one id byte and one rotation byte per cell, then the
		// text count, then for each text its x, y and a UTF string.
		out.writeInt(2);
		out.writeInt(1);
		out.write(new byte[]{5,3,7,0});
		out.writeInt(1);
		out.writeInt(1);
		out.writeInt(17);
		out.writeUTF("ab");
		return bytes.toByteArray();
	}

	@Test
	public void startShowsMenu(){
		assertEquals("меню",m.menu.getTitle());
		String[] items={"Создать","Загрузить","О программе","Выход"};
		assertEquals(items.length,m.menu.size());
		for(int i=0;i<items.length;i++) assertEquals(items[i],m.menu.getString(i));
	}

	@Test
	public void newSchemeOpensEditingField() throws Exception{
		create(12,9);
		canv c=m.canvas;
		assertTrue(c.editing);
		assertEquals(12,c.cols);
		assertEquals(9,c.rows);
		// 12 columns times 9 rows gives 108 cells. Each starts as id 1 with rotation 0 and uses
		// details[0], so an unrotated cell maps to details[id-1].
		assertEquals(108,c.load.cellIds.length);
		for(int i=0;i<108;i++){
			assertEquals(1,c.load.cellIds[i]);
			assertEquals(0,c.load.rotations[i]);
			assertSame(c.details[0],c.map[i]);
		}
		assertEquals(16,c.cellSize);
		// With a 16-pixel cell, the first cell is centred on the screen.
		assertEquals(c.width/2-c.cellSize/2,c.offsetX);
		assertEquals(c.height/2-c.cellSize/2,c.offsetY);

		keys(-7,-7);
		create(1,1);
		// After a second scheme is created, the thread c.thread refers to must end within about a
		// second.
		for(int i=0;i<50&&c.thread.isAlive();i++) Thread.sleep(20);
		assertFalse(c.thread.isAlive());
	}

	@Test
	public void loadReadsSchemeAndUnopenablePathGivesEmptyField() throws Exception{
		assertEquals("c:/other/.cxema",m.urlBox.getString());
		loadSample();
		canv c=m.canvas;
		assertFalse(c.editing);
		assertEquals(2,c.cols);
		assertEquals(1,c.rows);
		assertArrayEquals(new int[]{5,7},c.load.cellIds);
		assertArrayEquals(new int[]{3,0},c.load.rotations);
		// Cell 0 has rotation 3, so it is not the plain details[4]. Cell 1 has id 7 and rotation
		// 0, so it is details[6].
		assertNotSame(c.details[4],c.map[0]);
		assertSame(c.details[6],c.map[1]);
		assertEquals(1,c.load.count);
		// Text coordinates are kept as strings in Vectors.
		assertEquals("1",c.load.xs.elementAt(0));
		assertEquals("17",c.load.ys.elementAt(0));
		assertEquals("ab",c.load.texts.elementAt(0));

		m.canvas.keyPressed(-7);
		waitFor(m.menu);
		// A path in a missing folder yields an empty field with zero columns, rows and texts.
		load("c:/missing/none.cxema");
		assertEquals(0,m.canvas.cols);
		assertEquals(0,m.canvas.rows);
		assertEquals(0,m.canvas.load.count);
	}

	@Test
	public void viewScrollsByCellsAndSoftKeysSwitchModes() throws Exception{
		loadSample();
		canv c=m.canvas;
		int x=c.offsetX,y=c.offsetY;
		keys(54,56);
		// Each key moves the view one 16-pixel cell. Key 6 moves offsetX by -16 and 8 moves
		// offsetY by -16. Pressing 4 twice and 2 once ends 16 right of the start, at the original
		// y.
		assertEquals(x-16,c.offsetX);
		assertEquals(y-16,c.offsetY);
		keys(52,52,50);
		assertEquals(x+16,c.offsetX);
		assertEquals(y,c.offsetY);
		// -6 enters editing, the first -7 leaves it, and a second -7 returns to the menu.
		keys(-6);
		assertTrue(c.editing);
		keys(-7);
		assertFalse(c.editing);
		keys(-7);
		waitFor(m.menu);
	}

	@Test
	public void pickerPlacesChosenTileUnderCursor() throws Exception{
		create(3,2);
		canv c=m.canvas;
		keys(53);
		assertTrue(c.editor.VIBOR);
		keys(52);
		// Key 4 reaches index 70 and three presses of 6 end at 2, so the list wraps from its end
		// to 0.
		assertEquals(70,c.editor.detailIndex);
		keys(54,54,54);
		assertEquals(2,c.editor.detailIndex);
		// -7 closes the picker without placing anything.
		keys(-7);
		assertFalse(c.editor.VIBOR);
		assertEquals(1,c.load.cellIds[0]);
		keys(54,56,53,53);
		assertFalse(c.editor.VIBOR);
		// Pressing 5 twice opens and confirms the picker. Index 2 becomes id 3 in cell 3, with
		// rotation 0, drawn by details[2].
		assertEquals(3,c.load.cellIds[3]);
		assertEquals(0,c.load.rotations[3]);
		assertSame(c.details[2],c.map[3]);
		assertEquals(1,c.load.cellIds[0]);
		keys(56,53,53);
		assertFalse(c.editor.VIBOR);
		assertEquals(1,c.load.cellIds[4]);
	}

	@Test
	public void rotationStepsThroughFourCodesAtCursorCell() throws Exception{
		create(3,2);
		canv c=m.canvas;
		// Key 3 cycles the cursor cell's rotation code through 5, 3, 6 and back to 0.
		keys(54,51);
		assertEquals(5,c.load.rotations[2]);
		assertNotSame(c.details[0],c.map[2]);
		keys(51);
		assertEquals(3,c.load.rotations[2]);
		keys(51);
		assertEquals(6,c.load.rotations[2]);
		keys(51);
		assertEquals(0,c.load.rotations[2]);
		keys(56,56,51);
		for(int i=0;i<6;i++) if(i!=2) assertEquals(0,c.load.rotations[i]);
	}

	@Test
	public void textsArePlacedAtCursorAndZeroDeletesThoseOfItsCell() throws Exception{
		create(3,2);
		canv c=m.canvas;
		placeText("one");
		placeText("two");
		keys(54);
		placeText("three");
		assertEquals(3,c.load.count);
		assertEquals("1",c.load.xs.elementAt(0));
		// The first two texts share the starting spot (1,1). One cell to the right puts the third
		// at x 17.
		assertEquals("1",c.load.ys.elementAt(0));
		assertEquals("17",c.load.xs.elementAt(2));
		// Key 4 moves back, and 0 deletes both texts of that cell, leaving "three".
		keys(52,48);
		assertEquals(1,c.load.count);
		assertEquals("three",c.load.texts.elementAt(0));
		assertEquals(1,c.load.xs.size());
	}

	/** Ок on the save box shows the answer over the canvas until dismissed, then the canvas is back. */
	void save(String path,String answer) throws Exception{
		keys(-6);
		waitFor(m.saveBox);
		m.saveBox.setString(path);
		m.commandAction(m.okCommand,m.saveBox);
		for(int i=0;i<100&&!(m.display.getCurrent() instanceof Alert);i++) Thread.sleep(50);
		Displayable shown=m.display.getCurrent();
		assertTrue(shown instanceof Alert);
		assertEquals(answer,((Alert)shown).getString());
		// The alert must stay current for a full second, so it does not time out on its own in
		// that span.
		for(int i=0;i<10;i++){
			Thread.sleep(100);
			assertSame(shown,m.display.getCurrent());
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND,shown);
		waitFor(m.canvas);
	}

	@Test
	public void saveWritesSchemeThatLoadsBackAndReportsFailure() throws Exception{
		assertEquals("c:/other/next9.cxema",m.saveBox.getString());
		loadSample();
		// In editing mode -6 opens the save box, so this first press only switches to editing.
		keys(-6);
		save("c:/other/copy.cxema","Файл успешно сохранен!");
		assertArrayEquals(sample(),Files.readAllBytes(new File(FILES,"c:/other/copy.cxema").toPath()));

		// Rotation of cell 0 goes from 3 to 6, which the later load must read back.
		keys(51);
		assertEquals(6,m.canvas.load.rotations[0]);
		save("c:/other/copy.cxema","Файл успешно сохранен!");
		// A missing folder gives the error message instead of the success one.
		save("c:/missing/copy.cxema","ВНИМАНИЕ! \n Произошла ошибка!");
		keys(-7,-7);
		waitFor(m.menu);
		load("c:/other/copy.cxema");
		assertArrayEquals(new int[]{5,7},m.canvas.load.cellIds);
		assertArrayEquals(new int[]{6,0},m.canvas.load.rotations);
		assertEquals("ab",m.canvas.load.texts.elementAt(0));
	}

	@Test
	public void aboutShowsResourceTextAndBackReturnsToMenu() throws Exception{
		select(2);
		waitFor(m.infoForm);
		assertEquals("О программе",m.infoForm.getTitle());
		InputStream in=MainMidlet.class.getResourceAsStream("about.txt");
		// The resource is decoded as windows-1251 and must equal aboutText exactly.
		String text=new String(in.readAllBytes(),"windows-1251");
		assertTrue(text.startsWith("Редактор схем"));
		assertEquals(text,m.aboutText);
		assertEquals(1,m.infoForm.size());
		m.commandAction(m.backCommand,m.infoForm);
		waitFor(m.menu);
	}

	@Test
	public void exitEndsMidlet() throws Exception{
		assertSame(m,MIDletBridge.getCurrentMIDlet());
		// Choosing Выход ends the MIDlet, so the bridge no longer reports it as current.
		select(3);
		assertNotSame(m,MIDletBridge.getCurrentMIDlet());
	}
}
