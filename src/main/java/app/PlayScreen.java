/*
 * Drives an animated playback screen: run() loops until a key press sets done, sleeping about 30
 * ms each pass, advancing the shared Synchronizer and repainting. Each of the three layers reads
 * sync.currentBeat and sync.remainder at paint time to pick its position, size or color. When the
 * loop ends, painting is disabled and control returns to the app menu.
 */
package app;

import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.color_game.Layer;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.m55.Ledcontrol;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PlayScreen extends GameCanvas implements Runnable  {
	int frames;
	public boolean done;
	boolean readyToPaint;
	boolean lastPaint;
	LayerManager layerManager;
	Layer land;
	Synchronizer sync;
	CubasisMobile cumo;
	
	private static class Square extends Layer {
		int deltaX, deltaY;
		Synchronizer sync;
		
		public Square(Synchronizer sync) {
			super(101,80);
			this.sync = sync;
		}
		
		public void paint(Graphics g) {
			g.setColor(255, 255, 0);
			// The x position steps 15 pixels per beat (beat 2 gives x = 50), while remainder
			// lowers the square and stretches its height.
			g.fillRect(20+sync.currentBeat*15,20+sync.remainder/3,15,15+(50+sync.remainder/2));
		}
	}
	
	private static class Background extends Layer {
		Synchronizer sync;
		
		public Background(Synchronizer sync) {
			super(101,80);
			this.sync = sync;
		}
		
		public void paint(Graphics g) {
			g.setColor(0, 0, 50+sync.remainder*2);
			g.fillRect(0, 0, 101, 40);
			g.setColor(50+sync.remainder*2, 255-sync.remainder*2, 0);
			g.fillRect(0, 40, 101, 40);
		}
	}
	
	private static class Circles extends Layer {
		Synchronizer sync;
		
		public Circles(Synchronizer sync) {
			super(101,80);
			this.sync = sync;
		}
		
		public void paint(Graphics g) {
			int size = sync.remainder/3;
			g.setColor(0,255,0);
			g.fillArc(10,10,10+size,10+size,0,360);
			g.drawArc(71-(33-size),50-(33-size),10+size,10+size,0,360);
			g.setColor(255,0,0);
			g.fillArc(20,20,10+size,10+size,0,360);
			g.drawArc(61-(33-size),40-(33-size),10+size,10+size,0,360);
			g.setColor(0,0,255);
			g.fillArc(30,30,10+size,10+size,0,360);
			g.drawArc(51-(33-size),30-(33-size),10+size,10+size,0,360);
		}
	}

	public PlayScreen(CubasisMobile cumo,Synchronizer sync) {
		super(false);
		this.cumo = cumo;
		this.sync = sync;
		done = false;
		showNotify();
		layerManager = new LayerManager();
		try {
			layerManager.append(new Circles(sync));
			layerManager.append(new Square(sync));
			// LayerManager draws later-appended layers beneath earlier ones, so Background is
			// appended last to sit behind Circles and Square.
			layerManager.append(new Background(sync));
		} catch (Exception e) {
			System.out.println("PlayScreen Init Exception: " + e);
		}

		System.gc();
		readyToPaint = true;
	}

	public void keyPressed(int keyCode) {
		// Any key ends the run loop at its next check of done.
		done = true;
		if(cumo.hasLed) {
			Ledcontrol.stopPattern();
		}
	}

	private void animate() {
	}

	public void paint(Graphics g) {
		if (readyToPaint) {
			try {
				layerManager.paint(g, 0, 0);
				frames++;
			} catch(Exception e) {
				System.out.println("GraphicsManager.paint() Exception: " + e);
			}
		}
		if (lastPaint) {
			readyToPaint = false;
			lastPaint = false;
		}
	}


	public void run() {
		while (!done) {
			try {
				Thread.yield();
				// Paces the loop to roughly one frame per 30 ms plus drawing time.
				Thread.sleep(30);
			} catch (Exception e) {
				System.out.println("Thread Exception: " + e);
			}
			sync.updateTime();
			repaint();
			// serviceRepaints makes paint() finish before flushGraphics pushes the off-screen
			// buffer to the display.
			serviceRepaints();
			flushGraphics();
		}

		// Painting stops before the screen hands the display back to the menu.
		readyToPaint = false;
		cumo.gotoAppMenu();
	}
}
