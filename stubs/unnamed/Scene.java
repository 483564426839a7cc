package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's renderer, which is not rebuilt: the art is missing, so every live record
 * is a blank rectangle of its sprite size, the ground is a line and the HUD shows the numbers the
 * game keeps. It holds the view, the terrain and the sizes the battle logic asks for. The view is
 * 256 world units wide and 241 high (isOnScreen draws them as 128 x 99 px).
 */
final class Scene {
	public static final byte[] imageSizes = new byte[152];
	public static final int[] playerSize = {16, 8};
	public static final int heroPixelWidth = 16;
	public static final int heroPixelHeight = 8;
	public static final int heroWidth = heroPixelWidth << 16;
	public static final int heroHeight = heroPixelHeight << 16;
	public static final int tileSize = 8;
	public static final int viewWidth = 256;
	public static final int viewHeight = 241;
	public static final int marginX = 12;
	public static final int marginY = 8;
	public static final int burstWidth = 32 << 16;
	public static final int burstHeight = 16 << 16;
	public static final int[] palette = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff,
			0xffff8000, 0xff80ff00, 0xff0080ff, 0xffff0080, 0xff8000ff, 0xffffffff};
	// Signed offset pairs of the mothership's parts 0..7 from its head, in 2-unit steps, a chapter each.
	public static final byte[] attachOffsets = new byte[64];
	public static final Animation[] animations = new Animation[40];
	public static final int[] groundHeight = new int[2049];
	public static int viewX;
	public static int scrollX;
	public static int trackedSlot = -1;
	public static int trackedX;
	public static int trackedHalfWidth;
	public static boolean redraw;
	public static boolean dirty;
	public static boolean transitioning;
	public static boolean messageShown;
	public static boolean effectActive;
	public static boolean overlayActive;
	private static boolean updating;
	private static int flashTicks;
	private static int fadeTicks;
	// Short-lived effects: x, y, speed x, speed y (16.16) and ticks left.
	private static final int[][] effects = new int[32][5];

	static final class Animation {
		private final int frames;

		Animation(int frames) {
			this.frames = frames;
		}

		int frameCount() {
			return frames;
		}
	}

	static {
		for (int i = 0; i < imageSizes.length; i++) imageSizes[i] = 8;
		animations[0] = new Animation(16);
		for (int i = 1; i < animations.length; i++) animations[i] = new Animation(8);
		byte[] parts = {0, 0, -12, 0, 12, 0, -12, 8, 12, 8, -6, -8, 6, -8, 0, 12};
		for (int i = 0; i < 64; i++) attachOffsets[i] = parts[i & 15];
		buildTerrain();
	}

	private static int size(int type) {
		switch (type) {
			case 1: return heroPixelWidth << 8 | heroPixelHeight;
			case 8: case 51: return 4 << 8 | 8;
			case 9: case 11: case 30: case 31: return 3 << 8 | 3;
			case 10: case 32: return 24 << 8 | 2;
			case 28: case 29: return 24 << 8 | 16;
			case 43: return 8 << 8 | 40;
			case 52: return 40 << 8 | 10;
			default: return 10 << 8 | 8;
		}
	}

	public static int spriteWidth(int type) {
		return size(type) >> 8;
	}

	public static int spriteHeight(int type) {
		return size(type) & 255;
	}

	// A random walk of ground heights 0..60 below y 155, closed into a ring of 2048 columns.
	public static void buildTerrain() {
		int h = 30;
		for (int x = 0; x < 2048; x++) {
			h += MathUtil.random(3) - 1;
			if (h < 0) h = 0;
			if (h > 60) h = 60;
			groundHeight[x] = h;
		}
		groundHeight[2048] = groundHeight[0];
	}

	// The view keeps the player baseOffset units from its left edge.
	public static void updateView() {
		viewX = ((Battle.entities[1] - Battle.baseOffset) >> 16) & 2047;
	}

	// The column as seen from the view: within half the world of viewX.
	public static int toScreenX(int column) {
		int d = (column - viewX) & 2047;
		if (d >= 1024) d -= 2048;
		return viewX + d;
	}

	public static void restore() {
		updateView();
		redraw = true;
	}

	public static void beginUpdate() {
		updating = true;
	}

	public static void endUpdate() {
		updating = false;
		redraw = true;
	}

	/**
	 * Steps field 10 through the frames of animation entities[slot + 18]; mirrored animations keep
	 * the left-facing frames in their second half. Mode 1 frees the record after the last frame,
	 * every other mode starts over.
	 */
	public static void animate(int slot, int mode, boolean mirrored) {
		int[] e = Battle.entities;
		int count = animations[e[slot + 18]].frameCount();
		int first = 0;
		if (mirrored) {
			count >>= 1;
			if (e[slot + 11] < 0) first = count;
		}
		int frame = e[slot + 10] + 1;
		if (frame < first || frame >= first + count) {
			if (mode == 1) {
				e[slot] = 0;
				return;
			}
			frame = first;
		}
		e[slot + 10] = frame;
	}

	// An effect drifts from (x, y) along (dx, dy) over its ticks, or toward (x, y) unless exploding.
	public static void spawnEffect(int image, int x, int y, int dx, int dy, int ticks, boolean exploding, int color) {
		for (int i = 0; i < effects.length; i++) {
			int[] fx = effects[i];
			if (fx[4] <= 0) {
				fx[0] = exploding ? x : x + dx;
				fx[1] = exploding ? y : y + dy;
				fx[2] = (exploding ? dx : -dx) / ticks;
				fx[3] = (exploding ? dy : -dy) / ticks;
				fx[4] = ticks;
				return;
			}
		}
	}

	public static void spawnDebris(int x, int y, int pieces) {
		for (int i = 0; i < pieces && i < 8; i++) {
			spawnEffect(0, x, y, (MathUtil.random(65) - 32) << 16, (MathUtil.random(65) - 32) << 16, 16, true, 0);
		}
	}

	public static void showBurst(int x, int y) {
		spawnDebris(x, y, 8);
	}

	public static void flash(int strength) {
		flashTicks = strength + 1;
	}

	public static void startFade() {
		fadeTicks = 40;
	}

	public static void clear() {
		for (int i = 0; i < effects.length; i++) effects[i][4] = 0;
		flashTicks = 0;
		fadeTicks = 0;
		transitioning = false;
	}

	private static int px(int x, int w) {
		return (toScreenX(x >> 16) - viewX) * w / viewWidth;
	}

	/**
	 * Paints the world below a HUD line of numbers: score, lives, smart bombs and wave; in the
	 * campaign health, missiles, humanoids carried and delivered and the seconds left.
	 */
	public static void paint(Graphics g, int w, int h) {
		int top = 12;
		int fieldH = h - top;
		g.setColor(flashTicks > 0 ? 0xffffff : Battle.bgColor & 0xffffff);
		g.fillRect(0, 0, w, h);
		if (flashTicks > 0) flashTicks--;
		if (fadeTicks > 0) fadeTicks--;
		transitioning = fadeTicks > 0;
		// The game thread may start a new game meanwhile: paint from one table.
		int[] e = Battle.entities;
		if (updating || e == null) return;
		g.setColor(0x806040);
		for (int x = 0; x < w; x += 2) {
			int column = (viewX + x * viewWidth / w) & 2047;
			g.fillRect(x, top + (groundHeight[column] + 155) * fieldH / viewHeight, 2, 1);
		}
		for (int i = 0; i < 160; i++) {
			int slot = i * 26;
			int type = e[slot];
			if (type == 0) continue;
			g.setColor(palette[type % 12] & 0xffffff);
			g.drawRect(px(e[slot + 1], w), top + (e[slot + 2] >> 16) * fieldH / viewHeight,
					Math.max(1, spriteWidth(type) * w / viewWidth), Math.max(1, spriteHeight(type) * fieldH / viewHeight));
		}
		g.setColor(0xffffff);
		for (int i = 0; i < effects.length; i++) {
			int[] fx = effects[i];
			if (fx[4] <= 0) continue;
			fx[0] += fx[2];
			fx[1] += fx[3];
			fx[4]--;
			g.fillRect(px(fx[0], w), top + (fx[1] >> 16) * fieldH / viewHeight, 2, 2);
		}
		g.setColor(0);
		g.fillRect(0, 0, w, top);
		g.setColor(0xffffff);
		String hud = Battle.score + "  " + Battle.lives + "  " + Battle.smartBombs + "  " + Battle.wave;
		if (Battle.campaign) {
			hud = Battle.score + "  " + e[12] + "  " + Battle.missiles + "  " + Battle.humanoidsCarried + "/" + Battle.humanoidsDelivered;
			if (Battle.timeLimited) hud += "  " + Math.max(0, (Battle.timeLimit - Battle.totalTime) / 1000);
		}
		g.drawString(hud, 2, 0, Graphics.TOP | Graphics.LEFT);
		dirty = false;
		redraw = false;
	}
}
