/*
 * Runs the engine on its own game thread with a small test game and checks it from outside: pixels
 * on screen through the Driver's Robot, and values the game thread writes to this class's static
 * fields. TestGame's render draws text, fixed-function shapes and batch-renderer shapes every
 * frame, and TestScreen holds the widgets the mouse and keyboard tests drive. The tests run in
 * @Order and share the window, so the mouse position and the activated ids carry forward. The last
 * test plays a generated tone through the audio engine passed to tick.
 */
package com.fendano.core;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL20.*;

import com.fendano.core.audio.AudioEngine;
import com.fendano.core.audio.Sound;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.graphics.Graphics11;
import com.fendano.core.gui.Button;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.FormButton;
import com.fendano.core.gui.List;
import com.fendano.core.gui.Screen;
import com.fendano.core.gui.TextField;
import com.fendano.core.gui.Window;
import com.fendano.core.input.Input;
import com.fendano.core.resource.Image;
import com.fendano.core.resource.ResourceLoadingUtils;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.openal.AL10;

/**
 * The engine's parts in a real window, driven by mouse and keyboard through a small game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EngineTest {
	/**
	 * Written on the game thread and read by the test thread, hence a copy-on-write list and
	 * volatile fields.
	 */
	static final CopyOnWriteArrayList<String> activated = new CopyOnWriteArrayList<String>();
	static volatile AudioEngine audio;
	static volatile int jumpPresses, jumpDownTicks, helloWidth;
	static volatile float wheel;
	static volatile boolean spareProgramLeft;
	static TextField field;
	static List<String> list;
	static Driver d;

	static class TestScreen extends Screen {
		TestScreen() {
			super(null);
			addComponent(new Button("Hit", "btn", 10, 10, 300, 30));
			addComponent(new FormButton("Form", "form", 10, 60, 200, 30));
			addComponent(field = new TextField("", "field", 10, 110, 300, 30));
			addComponent(list = new List<String>("list", 400, 10, 300, 100, new List.AbstractItemManager<String>() {
				@Override
				public String getText(String item, int index) {
					return item;
				}
			}));
			list.setData(new String[] {"r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9"});
		}

		@Override
		public void onActivate(Component comp, String id) {
			activated.add(id);
		}

		@Override
		public void onEnter() {
		}

		@Override
		public void onExit() {
		}

		@Override
		protected void renderS(Graphics g, Input in, float x, float y, float width, float height) {
		}

		@Override
		protected void tickS(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
		}
	}

	static class TestGame implements CoreGame {
		private Image red;
		private GLBatchRender batch;
		private GLBatchRender clipped;

		@Override
		public void init(Input in) throws Exception {
			CoreFont.list.load("Tahoma");
			in.createBind("Jump", "jump", Input.OS_KEYBOARD, "space");
			in.createBind("Wheel", "wheel", Input.OS_MOUSE, "mwheel");
			Core.setScreen(new TestScreen());
		}

		@Override
		public void postInit() {
		}

		@Override
		public void openGLInit() throws Exception {
			BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
			for(int i = 0; i < 4; i++) img.setRGB(i % 2, i / 2, Color.RED.getRGB());
			red = ResourceLoadingUtils.loadTexture(img);
			batch = new GLBatchRender(16, Matrix4.blankProjection(), Core.gl, -1);
			GLBatchRender spare = new GLBatchRender(16, Matrix4.blankProjection(), Core.gl, -1);
			// The program in use after the spare renderer is built, taken to be its own.
			int program = glGetInteger(GL_CURRENT_PROGRAM);
			spare.destroy();
			// OpenGL only marks a program deleted while it is in use; unbinding lets the deletion
			// finish, so glIsProgram then tells whether destroy deleted it.
			glUseProgram(0);
			spareProgramLeft = glIsProgram(program);
			clipped = new GLBatchRender(16, Matrix4.blankProjection(), Core.gl, -1);
			clipped.setColor(Color.WHITE);
			clipped.bindTexture(red.getId());
			clipped.setRenderMode(clipped.GL_QUADS);
		}

		@Override
		public void tick(Input in, AudioEngine e, float delta, Screen screen) {
			// A non-null engine tells the setup that tick has run at least once.
			audio = e;
			// isPressed counts a press once, isDown counts each tick it is held, as the binds test
			// checks.
			if(in.isPressed("jump")) jumpPresses++;
			if(in.isDown("jump")) jumpDownTicks++;
			wheel += in.getAxis("wheel");
		}

		@Override
		public void render(Graphics g, Input in) {
			g.setColor(Color.WHITE);
			g.setFont("Tahoma", 40);
			g.drawString("Hello", 600, 400);
			helloWidth = g.stringWidth("Hello");
			// A textured triangle in the lower right, through the batch renderer's shaders.
			batch.setColor(Color.WHITE);
			batch.bindTexture(red.getId());
			batch.vertex(0.5f, -0.5f, 0, 0, 0);
			batch.vertex(0.9f, -0.5f, 0, 1, 0);
			batch.vertex(0.9f, -0.9f, 0, 1, 1);
			batch.indiceEnd(2);
			batch.indiceEnd(1);
			batch.indiceEnd(0);
			batch.flush();
			// Fixed-function drawing right after the batch.
			g.setColor(Color.GREEN);
			g.fillRect(1000, 100, 50, 50);
			g.setClip(1100, 200, 60, 60);
			g.setColor(Color.MAGENTA);
			g.fill(Graphics11.RECT, 10, 10, 40, 40, 0, null);
			g.resetClip();
			// A red square in the upper left, its right half past a clip, each index given right
			// after its vertex; the frame goes on in the quad mode the last one ended in.
			clipped.setClip(-0.9f, 0.1f, 0.2f, 0.8f);
			float[][] square = {{0, 0}, {0, 0.4f}, {0.4f, 0.4f}, {0.4f, 0}};
			for(float[] v : square) {
				clipped.vertex(v[0], v[1], 0, v[0], v[1]);
				clipped.indiceEnd(0);
			}
			clipped.setClip(0, 0, 0, 0);
			// A red triangle after a change of mode.
			clipped.setRenderMode(clipped.GL_TRIANGLES);
			clipped.vertex(-0.4f, 0.1f, 0, 0, 0);
			clipped.vertex(-0.1f, 0.1f, 0, 1, 0);
			clipped.vertex(-0.1f, 0.5f, 0, 1, 1);
			clipped.indiceEnd(2);
			clipped.indiceEnd(1);
			clipped.indiceEnd(0);
			clipped.setRenderMode(clipped.GL_QUADS);
			clipped.flush();
		}

		@Override
		public void render(Graphics3D g, Input in) {
		}

		@Override
		public void close() {
		}

		@Override
		public String getName() {
			return "Engine Test";
		}
	}

	@BeforeAll
	static void start() throws Exception {
		d = new Driver();
		// The engine runs on the Driver's daemon game thread, so this thread stays free to drive
		// and check the window.
		Driver.start(() -> Core.loadGame(Driver.SIZE, 800, 600, new TestGame()));
		Driver.waitFor("the first frames", 20000, () -> audio != null && helloWidth > 0);
		// Parked away from every widget, so none starts highlighted.
		d.move(900, 500);
		Driver.sleep(500);
		d.shot("engine");
	}

	@Test
	@Order(1)
	void textIsDrawnInTheLoadedFont() {
		// The first count spans the measured width plus 20 pixels from x 600; the second starts 2
		// pixels past the end, so white there means the width was measured short.
		int white = d.count(600, 400, helloWidth + 20, 50, Color.WHITE, 60);
		assertTrue(white > 100, "white text pixels: " + white);
		assertEquals(0, d.count(600 + helloWidth + 2, 400, 40, 50, Color.WHITE, 60), "nothing past the string's width");
	}

	@Test
	@Order(2)
	void batchRendererDrawsTexturedTrianglesAndLeavesFixedFunctionDrawingWorking() {
		// Taking the batch's -1 to 1 coordinates across the 1280x800 window, (1152, 640) is (0.8,
		// -0.6), inside the triangle with corners at x 0.5 and 0.9, y -0.5 and -0.9; (1025, 125)
		// is the middle of the green square.
		assertEquals(Color.RED, d.robot.getPixelColor(1152, 640));
		assertEquals(Color.GREEN, d.robot.getPixelColor(1025, 125));
	}

	@Test
	@Order(2)
	void batchRendererClipsTexturedShapesKeepsTheTextureAcrossModesAndDeletesItsProgram() {
		assertEquals(Color.RED, d.robot.getPixelColor(128, 280), "inside the clip");
		assertNotEquals(Color.RED, d.robot.getPixelColor(288, 340), "past the clip");
		// By the same mapping, (544, 320) is (-0.15, 0.2), inside the triangle from (-0.4, 0.1) to
		// (-0.1, 0.5).
		assertEquals(Color.RED, d.robot.getPixelColor(544, 320), "the triangle drawn after a change of mode");
		assertFalse(spareProgramLeft, "destroy deletes the renderer's shader program");
	}

	@Test
	@Order(2)
	void aShapeFilledInAClipIsPlacedFromTheClipsCorner() {
		// Filled at (10, 10) inside the clip at (1100, 200), the 40-pixel square covers 1110 to
		// 1150 and 210 to 250.
		assertEquals(Color.MAGENTA, d.robot.getPixelColor(1130, 230));
	}

	@Test
	@Order(3)
	void buttonsAreHighlightedAndActivatedByTheMouse() {
		assertEquals(0, d.count(10, 10, 300, 30, Color.YELLOW, 40));
		d.move(100, 25);
		Driver.waitFor("the highlighted label", 2000, () -> d.count(10, 10, 300, 30, Color.YELLOW, 40) > 20);
		d.click(100, 25);
		d.move(100, 75);
		Driver.waitFor("the highlighted form button", 2000, () -> d.count(10, 60, 200, 30, Color.CYAN, 10) > 1000);
		d.click(100, 75);
		d.move(900, 500);
		// onActivate gets one id per click, in click order.
		assertEquals(java.util.List.of("btn", "form"), activated);
	}

	@Test
	@Order(4)
	void textFieldTakesLettersShiftBackspaceAndCaretKeys() {
		d.move(100, 125);
		d.type(KeyEvent.VK_A, KeyEvent.VK_B);
		d.keys(100, KeyEvent.VK_SHIFT, KeyEvent.VK_C);
		d.type(KeyEvent.VK_BACK_SPACE, KeyEvent.VK_LEFT, KeyEvent.VK_D);
		// Traced: a and b give ab, the shifted C is added, backspace removes it, left puts the
		// caret between a and b, and d lands there.
		assertEquals("adb", field.getText());
		d.move(900, 500);
		d.type(KeyEvent.VK_E);
		assertEquals("adb", field.getText(), "no typing while the mouse is elsewhere");
	}

	@Test
	@Order(5)
	void listSelectsActivatesAndScrolls() {
		activated.clear();
		// The top row sits at y 10; a first click only selects, and a click on the selected row
		// activates it.
		d.click(450, 20);
		assertEquals("r0", list.getSelectedItem());
		assertTrue(activated.isEmpty());
		d.click(450, 20);
		assertEquals(java.util.List.of("list"), activated);
		// Dragged from top to bottom along the list's right edge, at x 692 of 400 to 700, so the
		// same click then selects r5.
		d.drag(692, 15, 692, 108);
		d.click(450, 20);
		assertEquals("r5", list.getSelectedItem());
	}

	@Test
	@Order(6)
	void bindsSeeHoldsPressesOnceAndTheWheel() {
		d.move(900, 500);
		jumpPresses = 0;
		jumpDownTicks = 0;
		d.keys(400, KeyEvent.VK_SPACE);
		assertEquals(1, jumpPresses);
		// At least ten ticks in 400 ms means a tick at least every 40 ms.
		assertTrue(jumpDownTicks >= 10, "ticks held: " + jumpDownTicks);
		wheel = 0;
		d.robot.mouseWheel(3);
		// tick adds each frame's wheel axis, so the three notches must sum to exactly 3 wherever
		// the frames split them.
		Driver.waitFor("three notches", 2000, () -> wheel == 3);
	}

	@Test
	@Order(7)
	void windowIsDraggedResizedMaximisedAndClosed() {
		Window w = new Window(300, 300, 400, 150, "Test");
		Core.windows.add(w);
		// A frame that sees the last step of a drag together with the release drops that step.
		d.drag(400, 290, 500, 340);
		Rectangle2D.Float r = w.place(0, 0, Core.width, Core.height);
		assertEquals(400, r.x, 15);
		assertEquals(350, r.y, 15);
		// Grabbed 2 pixels right of the right edge and pulled 100 pixels, taking the width from
		// 400 to about 500.
		d.drag((int) (r.x + r.width + 2), 400, (int) (r.x + r.width + 102), 400);
		assertEquals(500, w.place(0, 0, Core.width, Core.height).width, 15);
		r = w.place(0, 0, Core.width, Core.height);
		// 27 pixels in from the right edge and 9 above the top, where the maximise button is
		// expected.
		d.click((int) (r.x + r.width - 27), (int) r.y - 9);
		Driver.waitFor("the maximised window", 2000, () -> w.place(0, 0, Core.width, Core.height).width == Core.width);
		assertEquals(20, w.place(0, 0, Core.width, Core.height).y);
		d.click(Core.width - 11, 11);
		Driver.waitFor("the closed window", 2000, () -> !Core.windows.contains(w));
		assertEquals("Exit_Btn", w.getLastActivatedId());
	}

	@Test
	@Order(8)
	void soundPlaysPausesLoopsAndStopsOnTheOpenALOutput() throws Exception {
		File wav = new File("target", "tone.wav");
		// One second of 16-bit mono at 22050 Hz: a sine moving 0.1 radians a sample, about 351 Hz,
		// at amplitude 8000, stored low byte first to match the little-endian format.
		byte[] pcm = new byte[22050 * 2];
		for(int i = 0; i < pcm.length / 2; i++) {
			short v = (short) (Math.sin(i * 0.1) * 8000);
			pcm[i * 2] = (byte) v;
			pcm[i * 2 + 1] = (byte) (v >> 8);
		}
		AudioFormat fmt = new AudioFormat(22050, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
		Sound s = new Sound(wav);
		s.load();
		audio.play(s);
		// State is read straight from OpenAL with the sound's id, not from the engine.
		assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(s.getID(), AL10.AL_SOURCE_STATE));
		audio.pause(s);
		assertEquals(AL10.AL_PAUSED, AL10.alGetSourcei(s.getID(), AL10.AL_SOURCE_STATE));
		audio.loop(s);
		// loop sets AL_LOOPING to 1 and starts the paused source again.
		assertEquals(1, AL10.alGetSourcei(s.getID(), AL10.AL_LOOPING));
		assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(s.getID(), AL10.AL_SOURCE_STATE));
		audio.stop(s);
		assertEquals(AL10.AL_STOPPED, AL10.alGetSourcei(s.getID(), AL10.AL_SOURCE_STATE));
		audio.play(null);
		s.destroy();
	}
}
