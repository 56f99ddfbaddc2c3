/*
 * Singleton that composes one video frame from a list of image paths, each shown in its own slot
 * of frames that overlaps the next slot by 30 frames (see SlotGeometry). For each visible slot it
 * decodes a blurred-backdrop thumbnail into bitmapCache, prefetches the next slot on a thread,
 * lets the ItemDrawer fill a matrix and has the slot's ItemEffect draw; then it draws the
 * background, items, animated items and a looping pattern frame. Slot data lives in parallel lists
 * filled by addImages and setEffectType. VideoRecorder calls drawAt with its own size, and reset
 * and clearCaches discard state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SceneRenderer
{
	/**
	 * Created lazily by getInstance; every caller, including the video recorder, shares this one
	 * renderer and its state.
	 */
	private static volatile SceneRenderer instance;
	/**
	 * Reference size: setSize changes it and clears caches, and drawItems and drawAnimated scale
	 * matrices by the draw size divided by these values.
	 */
	private int screenWidth = 720, screenHeight = 720;
	private final ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * Decoded slot bitmaps keyed by the 0-based slot index as a decimal string; a concurrent map
	 * because prefetch threads write to it.
	 */
	private final Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
	/**
	 * Pattern overlay frames, keyed the same way by frame index.
	 */
	private final Map<String, Bitmap> frameCache = new ConcurrentHashMap<>();
	/** Counts clearCaches calls, so a prefetch begun before one stores nothing. */
	private volatile int cacheGeneration = 0;
	private int cursor = 153;
	private int frameCount = 0;
	/**
	 * framePattern is a String.format template with one %d that receives a 1-based frame number;
	 * empty or null turns the pattern overlay off.
	 */
	private String framePattern = "", foregroundPath, backgroundPath;
	private Bitmap backgroundBitmap, foregroundBitmap;
	private final ItemDrawer itemDrawer = new MatrixItemDrawer();
	/**
	 * itemStyles, effects and effectOffsets are per-slot lists indexed like imagePaths; readers
	 * fall back to style 0, defaultEffect and mode 0 when an index runs past them.
	 */
	private final ArrayList<Integer> itemStyles = new ArrayList<>();
	private final TransitionManager effectFactory = new TransitionManager();
	private final ArrayList<ItemEffect> effects = new ArrayList<>();
	private final ArrayList<Integer> effectOffsets = new ArrayList<>();
	/**
	 * Slot labels keyed by the slot index as a string.
	 */
	private final Map<String,String> labels = new ConcurrentHashMap<>();
	private final TransformerProvider transformerProvider = new TransformerProvider();
	private final ArrayList<ItemFrame> animatedItems = new ArrayList<>();
	private final ArrayList<ItemFrame> items = new ArrayList<>();
	private boolean overlaysEnabled = true;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sparePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix identity = new Matrix();
	private final Random random = new Random();
	private boolean useCustomRenderer = false;
	private final ItemEffect defaultEffect;
	{
		defaultEffect = new FadeTransition(this);
	}
	private ItemEffect customEffect;

	public static SceneRenderer getInstance()
	{
		if (instance == null)
			instance = new SceneRenderer();
		return instance;
	}

	/**
	 * Caches are cleared only when the size actually changes, so repeated calls with the same size
	 * keep decoded bitmaps.
	 */
	public void setSize(int toW, int toH) {
		if (toW != screenWidth || toH != screenHeight) {
			screenWidth = toW;
			screenHeight = toH;
			clearCaches();
		}
	}

	/**
	 * Runs on every setEffectType and addImages call.
	 */
	private void initialize() {
		effectFactory.init(this);
		transformerProvider.populate();
	}

	private void clearLabels() {
		try {
			labels.clear();
		} catch (Throwable ignored) {}
	}

	/**
	 * Null or empty labels are ignored, so any earlier label for that index stays.
	 */
	public void putLabel(int aIndex, String aLabel) {
		if (TextUtils.isEmpty(aLabel))
			return;
		try {
			labels.put(String.valueOf(aIndex),aLabel);
		} catch (Throwable ignored) {}
	}

	/**
	 * Returns null when no label is stored for the index.
	 */
	public String getLabel(int aIndex) {
		try {
			String idx = String.valueOf(aIndex);
			if (labels.containsKey(idx))
				return labels.get(idx);
		} catch (Throwable ignored) {}
		return null;
	}

	/**
	 * Needs at least one entry under root and a non-empty effects list, otherwise nothing changes.
	 * Every slot from 1 on gets the one shared overlay effect, but only slots whose randomly
	 * picked entry lists 30 or more names also get that directory path as label; slot 0 keeps its
	 * effect.
	 */
	public void loadEffectsFromDir(String root) {
		File localRoot = new File(root);
		File[] dirs = localRoot.listFiles();
		int total = dirs != null ? dirs.length : 0;
		int tCount = effects.size();
		if (total <= 0 || tCount <= 0) return;
		clearLabels();
		ItemEffect overlay = new FileCountOverlayTransition(this);
		for (int i = 1; i < tCount; i++) {
			effects.set(i,overlay);
			File dir = dirs[random.nextInt(total)];
			String[] files = dir.list();
			if (files == null || files.length < 30) continue;
			putLabel(i, dir.getPath());
		}
	}

	/**
	 * Needs more than 3 entries and more than 10 effects. Makes tQty/3 - 1 random attempts: 12
	 * effects give cnt 4 and three attempts, each aimed at a random slot in 1..11, so repeats may
	 * touch fewer slots. A slot gets the overlay only when its picked entry lists at least 30
	 * names, and it is labeled at the same time.
	 */
	public void loadEffectsFromFiles(File rootPath) {
		if (rootPath == null)
			return;
		File[] dirs = rootPath.listFiles();
		int total = dirs != null ? dirs.length : 0;
		int tQty = effects.size();
		if (total <= 3 || tQty <= 10)
			return;
		clearLabels();
		ItemEffect overlay = new FileCountOverlayTransition(this);
		int cnt = tQty / 3;
		for (int i = 1; i < cnt; i++) {
			File dir = dirs[random.nextInt(total)];
			String[] list = dir.list();
			if (list == null || list.length < 30) continue;
			int index = random.nextInt(tQty - 1) + 1;
			putLabel(index, dir.getPath());
			effects.set(index, overlay);
		}
	}

	/**
	 * Every slot from 1 on gets the shared overlay and the same label; slot 0 is left as is, and
	 * an empty path still swaps effects but stores no label.
	 */
	public void fillWithPath(String path) {
		clearLabels();
		int tQty = effects.size();
		ItemEffect overlay = new FileCountOverlayTransition(this);
		for (int i = 1; i < tQty; i++) {
			effects.set(i, overlay);
			this.putLabel(i, path);
		}
	}

	/**
	 * Rebuilds effects, styles and mode offsets for all current paths; a null type asks the
	 * factory for random transitions, otherwise for transitions of the given class.
	 */
	public void setEffectType(Class<? extends ItemEffect> type) {
		itemStyles.clear();
		effectOffsets.clear();
		effects.clear();
		clearLabels();
		initialize();
		if (type == null)
			effects.addAll(effectFactory.getRandomTransitions(imagePaths.size()));
		else
			effects.addAll(effectFactory.getTransitionsOf(type,imagePaths.size()));
		int modeCount;
		// Each slot gets a style in 0..5 and a mode offset below its effect's mode count, or 0
		// when the effect reports none.
		for (int i = 0; i < imagePaths.size(); i++) {
			itemStyles.add(random.nextInt(6));
			modeCount = getModeCountAt(i);
			effectOffsets.add(modeCount > 0 ? random.nextInt(modeCount) : 0);
		}
	}

	/**
	 * Out-of-range indices report 0 modes.
	 */
	private int getModeCountAt(int aIndex) {
		return aIndex >= 0 && aIndex < effects.size() ? effects.get(aIndex).getModeCount() : 0;
	}

	/**
	 * Appends new paths without touching existing slots; effects are appended before the paths so
	 * that first + i reads the new effects. The second factory argument tells whether this is the
	 * first batch.
	 */
	public void addImages(ArrayList<String> _paths) {
		if (_paths == null || _paths.isEmpty())
			return;
		initialize();
		effects.addAll(effectFactory.getRandomTransitions(_paths.size(), effects.isEmpty()));
		imagePaths.addAll(_paths);
		// first is the slot index of the first new path: with 5 paths already present and 3 added,
		// first is 5.
		int modeCount, first = imagePaths.size() - _paths.size();
		for (int i = 0; i < _paths.size(); i++) {
			modeCount = getModeCountAt(first + i);
			effectOffsets.add(modeCount > 0 ? random.nextInt(modeCount) : 0);
			itemStyles.add(random.nextInt(6));
		}
	}

	public ArrayList<String> getImagePaths() {
		return imagePaths;
	}

	public ArrayList<ItemFrame> getItems() {
		return items;
	}

	public ArrayList<ItemFrame> getAnimatedItems() {
		return animatedItems;
	}

	public void setOverlaysEnabled(boolean _flag) {
		overlaysEnabled = _flag;
	}

	/**
	 * Returns the renderer to its empty state: scale back to 4, slot lists, items, labels and
	 * paths cleared, caches and decoded backdrops dropped, overlays on. Any error is swallowed.
	 */
	public void reset() {
		try {
			ScaleState.resetScale();
			cursor = 153;
			frameCount = 0;
			// drawPatternFrame treats null like empty, so the overlay is off.
			framePattern = null;
			imagePaths.clear();
			effects.clear();
			effectOffsets.clear();
			itemStyles.clear();
			items.clear();
			animatedItems.clear();
			clearLabels();
			foregroundPath = null;
			backgroundPath = null;
			clearCaches();
			enableOverlays();
			effectFactory.clear();
			transformerProvider.clear();
			System.gc();
		} catch (Throwable ignored) {}
	}

	/**
	 * Re-setting the current paths recycles their decoded bitmaps but keeps the paths. The
	 * background is then decoded again lazily, at the new size, in drawBackground.
	 */
	public void clearCaches() {
		cacheGeneration++;
		bitmapCache.clear();
		frameCache.clear();
		setForegroundPath(foregroundPath);
		setBackgroundPath(backgroundPath);
	}

	/**
	 * Scans the directory for .png names and, if there are any, points the pattern at dN.png files
	 * there with frameCount as the count, so frames are read as d1.png up to dN.png. A non-empty
	 * path with no .png files leaves the previous pattern and count in place; frameCache is
	 * cleared either way.
	 */
	public void setFramePattern(String path) {
		if (!TextUtils.isEmpty(path)) {
			File d = new File(path);
			String[] fl = d.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".png");
				}
			});
			if (fl != null && fl.length > 0) {
				framePattern = new File(path, "d%d.png").getPath();
				frameCount = fl.length;
			}
		} else {
			framePattern = "";
			frameCount = 0;
		}
		frameCache.clear();
	}

	/**
	 * Stores the path and recycles the decoded foreground bitmap if there is one.
	 */
	public void setForegroundPath(String _path) {
		foregroundPath = _path;
		if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
			try {
				foregroundBitmap.recycle();
			} catch (Throwable ignored) {}
			foregroundBitmap = null;
		}
	}

	/**
	 * Recycling the current backdrop makes drawBackground decode the new path on the next frame.
	 */
	public void setBackgroundPath(String _path) {
		backgroundPath = _path;
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			try {
				backgroundBitmap.recycle();
			} catch (Throwable ignored) {}
			backgroundBitmap = null;
		}
	}

	public void enableOverlays() {
		overlaysEnabled = true;
	}

	public int getTotalWidth() {
		return computeWidth(imagePaths.size());
	}

	/**
	 * Frame length of count overlapping slots: count*scale*30 minus 30 per overlap. With scale 4
	 * and 3 slots, 360 - 60 = 300, the end of slot 2; a count of zero or less gives one slot's
	 * length, 120 at scale 4.
	 */
	public int computeWidth(int count) {
		return count > 0 ? (int) ((count*ScaleState.scale*30.0f) - ((count-1)*30.0f)) : (int) (30.0f*ScaleState.scale);
	}

	/**
	 * Takes a 1-based index: 1 reads key 0, and 0 or below is treated as 1.
	 */
	public Bitmap getCachedBitmap(int _index) {
		if (_index <= 0)
			_index = 1;
		return bitmapCache.get(String.valueOf(_index - 1));
	}

	public void draw(Canvas _canvas, int timeCode) {
		drawAt(_canvas, timeCode, screenWidth, screenHeight);
	}

	/**
	 * Layering order: clear to transparent, slides, background, then items and animated items only
	 * while overlays are enabled, and the pattern frame last so it sits on top.
	 */
	public void drawAt(Canvas _canvas, int timeCode, int toW, int toH) {
		System.gc();
		_canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		drawEffects(_canvas, timeCode, toW, toH);
		drawBackground(_canvas, toW, toH);
		if (overlaysEnabled) {
			drawItems(_canvas, timeCode, toW, toH);
			drawAnimated(_canvas, timeCode, toW, toH);
		}
		drawPatternFrame(_canvas, timeCode, toW, toH);
	}

	/**
	 * pageMatrix starts as identity and is replaced by the item matrix of any visible slot in its
	 * last 30 frames; since slots are visited in ascending order, during an overlap the incoming
	 * slot receives the outgoing slot's matrix.
	 */
	private void drawEffects(Canvas _canvas, int aFrame, int toW, int toH) {
		Bitmap itemBitmap;
		Matrix pageMatrix = new Matrix(), itemMatrix;
		for (int i = 0; i < imagePaths.size(); i++) {
			if (!isSlotVisible(i,aFrame)) continue;
			cacheBitmap(i,toW,toH);
			// Eviction runs after slot i is cached and only removes keys up to i - 3, so slot i
			// stays.
			evictOldBitmaps(bitmapCache,i);
			itemBitmap = bitmapCache.get(String.valueOf(i));
			if (itemBitmap == null || itemBitmap.isRecycled()) continue;
			itemMatrix = new Matrix();
			int style = i < itemStyles.size() ? itemStyles.get(i) : 0;
			itemDrawer.drawItem(style,itemMatrix,itemBitmap,i,aFrame,toW,toH);
			if (SlotGeometry.isInSlotEnd(i,aFrame))
				pageMatrix = itemMatrix;
			// The mode is set right before each draw because one effect object can serve several
			// slots, as the shared overlay instance does.
			if (!useCustomRenderer || customEffect == null) {
				ItemEffect effect;
				if (i < effects.size())
					effect = effects.get(i);
				else
					effect = defaultEffect;
				int mode = i < effectOffsets.size() ? effectOffsets.get(i) : 0;
				effect.setMode(mode);
				effect.drawFrame(_canvas,pageMatrix,itemMatrix,itemBitmap,bitmapPaint,i,aFrame,toW,toH);
			} else
				customEffect.drawFrame(_canvas,pageMatrix,itemMatrix,itemBitmap,bitmapPaint,i,aFrame,toW,toH);
		}
	}

	/**
	 * Keeps a window of recent slots: with aIndex 5 the threshold is 2 and keys 0, 1 and 2 are
	 * removed, leaving 3, 4, 5 and any prefetched 6. Nothing is removed before index 4 or while
	 * fewer than 3 bitmaps are cached.
	 */
	private void evictOldBitmaps(Map<String, Bitmap> cache, int aIndex) {
		int cacheSize = 3;
		int removeThreshold = aIndex - cacheSize;
		if (removeThreshold > 0 && cache.size() >= cacheSize)
			for (int j = 0; j <= removeThreshold; j++)
				try {
					cache.remove(String.valueOf(j));
				} catch (Throwable ignored) {}
	}

	private void drawPatternFrame(Canvas _canvas, int _frame, int toW, int toH) {
		if (TextUtils.isEmpty(framePattern) || frameCount <= 0)
			return;
		// Loops the pattern: with 20 frames, frame 45 uses index 5, which loads d6.png.
		int idx = _frame % frameCount;
		cachePatternBitmap(idx,toW,toH);
		Bitmap currentFrame = frameCache.get(String.valueOf(idx));
		if (currentFrame == null || currentFrame.isRecycled())
			return;
		_canvas.drawBitmap(currentFrame,identity,framePaint);
	}

	private void drawItems(Canvas _canvas, int aFrame, int toW, int toH) {
		ItemFrame animItem;
		Bitmap animBitmap;
		for (int i = 0; i < items.size(); i++) {
			if (!isItemVisible(i,aFrame)) continue;
			animItem = items.get(i);
			animBitmap = animItem.getBitmap();
			if (animBitmap == null || animBitmap.isRecycled()) continue;
			// Item matrices scale from the reference size to the draw size, e.g. 1440 wide against
			// 720 gives 2.
			Matrix animMatrix = animItem.getMatrix((float)toW/screenWidth,(float)toH/screenHeight);
			// Start and end times are seconds, times 30 for frames. The first 8 frames fade in and
			// the last 8 fade out; the fade-in test wins if both windows match, and elsewhere
			// alpha is 255.
			if (aFrame >= animItem.getStartTime() * 30.0f && aFrame <= 7.0 + animItem.getStartTime() * 30.0f)
				setFadeInAlpha(aFrame, (int) (animItem.getStartTime() * 30.0f), 1.0f, 50, 255);
			else if (aFrame >= animItem.getEndTime() * 30.0f - 7.0 && aFrame <= animItem.getEndTime() * 30.0f)
				setFadeOutAlpha(aFrame, (int) (animItem.getEndTime() * 30.0f), 1.0f, 50, 255);
			else fillPaint.setAlpha(255);
			_canvas.drawBitmap(animBitmap,animMatrix,fillPaint);
		}
	}

	private void drawAnimated(Canvas _canvas, int aFrame, int toW, int toH) {
		AnimatedItem entry;
		Bitmap drawBitmap;
		PageTransformer transformer;
		for (int i = 0; i < animatedItems.size(); i++) {
			if (!isAnimatedItemVisible(i,aFrame)) continue;
			// Every entry in animatedItems must be an AnimatedItem. Entries with no
			// transformer registered for their type are skipped.
			entry = (AnimatedItem) animatedItems.get(i);
			drawBitmap = entry.getBitmap();
			if (drawBitmap == null || drawBitmap.isRecycled()) continue;
			transformer = transformerProvider.getTransformer(entry.getTransformType());
			if (transformer == null) continue;
			float xScale = (float)toW / screenWidth;
			float yScale = (float)toH / screenHeight;
			transformer.setScale(xScale,yScale);
			Matrix entryMatrix = entry.getMatrix(xScale,yScale);
			transformer.transform(_canvas,entryMatrix,bitmapPaint,entry,aFrame,entry.getTransformType());
		}
	}

	private void drawBackground(Canvas _canvas, int toW, int toH) {
		if ((backgroundBitmap == null || backgroundBitmap.isRecycled()) && !TextUtils.isEmpty(backgroundPath))
			backgroundBitmap = decodeScaled(backgroundPath,toW,toH);
		if (backgroundBitmap == null || backgroundBitmap.isRecycled()) return;
		_canvas.drawBitmap(backgroundBitmap,identity,framePaint);
	}

	/**
	 * Linear ramp over duration*30 frames with integer division: with startAlpha 50 and endAlpha
	 * 255, 3 frames in gives 50 + 615/30 = 70.
	 */
	private void setFadeInAlpha(int aFrame, int animStart, float duration, int startAlpha, int endAlpha) {
		fillPaint.setAlpha(Math.round(startAlpha + (((endAlpha - startAlpha) * (aFrame - animStart)) / (int) (duration * 30.0f))));
	}

	/**
	 * Ramps from endAlpha toward startAlpha over the final fadeDuration frames: 7 frames before
	 * the end gives 255 - 4715/30 = 98, and the end frame gives 255 - 205 = 50.
	 */
	private void setFadeOutAlpha(int aFrame, int animEnd, float duration, int startAlpha, int endAlpha) {
		int fadeDuration = (int) (duration * 30.0f);
		fillPaint.setAlpha(endAlpha + Math.round((((startAlpha - endAlpha) * (aFrame - (animEnd - fadeDuration))) / fadeDuration)));
	}

	/**
	 * Decodes slot _index on the calling thread only on a cache miss, then starts one thread to
	 * decode the next slot; a cache hit starts no thread. The prefetch stores its result only if
	 * the key was empty when it began and no clearCaches ran meanwhile.
	 */
	private void cacheBitmap(final int _index, final int cacheW, final int cacheH) {
		Bitmap itemBitmap;
		try {
			String key = String.valueOf(_index);
			if (bitmapCache.get(key) == null) {
				itemBitmap = loadItemBitmap(_index,cacheW,cacheH);
				if (itemBitmap != null)
					bitmapCache.put(key,itemBitmap);
				final int next = _index + 1, generation = cacheGeneration;
				if (next < imagePaths.size())
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String cKey = String.valueOf(next);
								if (bitmapCache.get(cKey) == null) {
									Bitmap nextBitmap = loadItemBitmap(next,cacheW,cacheH);
									if (nextBitmap != null && generation == cacheGeneration)
										bitmapCache.put(cKey,nextBitmap);
								}
							} catch (Throwable ignored) {}
						}
					}).start();
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * Same scheme as cacheBitmap for pattern frames: index i loads file number i + 1, and
	 * prefetching stops before frameCount.
	 */
	private void cachePatternBitmap(final int _index, final int cacheW, final int cacheH) {
		Bitmap itemBitmap;
		try {
			String key = String.valueOf(_index);
			if (frameCache.get(key) == null) {
				itemBitmap = decodeScaled(String.format(framePattern, _index + 1),cacheW,cacheH);
				if (itemBitmap != null)
					frameCache.put(key,itemBitmap);
				final int next = _index + 1, generation = cacheGeneration;
				if (next < frameCount)
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String cKey = String.valueOf(next);
								if (frameCache.get(cKey) == null) {
									Bitmap nextBitmap = decodeScaled(String.format(framePattern,next + 1),cacheW,cacheH);
									if (nextBitmap != null && generation == cacheGeneration)
										frameCache.put(cKey,nextBitmap);
								}
							} catch (Throwable ignored) {}
						}
					}).start();
			}
		} catch (Throwable ignored) {}
	}

	private Bitmap loadItemBitmap(int idx, int toW, int toH) {
		return createBlurredThumbnail(imagePaths.get(idx),toW,toH);
	}

	/**
	 * Decodes with subsampling, then stretches to exactly toW by toH without keeping the aspect
	 * ratio. A 1080x1920 file into 720x720 samples by 2 to 540x960, then scales by 1.33 across and
	 * 0.75 down. Returns null if decoding fails or throws.
	 */
	public static Bitmap decodeScaled(String _source, int toW, int toH) {
		Bitmap bmp;
		Bitmap result = null;
		try {
			bmp = decodeFile(_source,toW,toH);
			if (bmp != null) {
				result = bmp;
				int oldW = bmp.getWidth();
				int oldH = bmp.getHeight();
				float xScale = toW / (float)oldW;
				float yScale = toH / (float)oldH;
				if (xScale != 1.0f || yScale != 1.0f) {
					Matrix matrix = new Matrix();
					matrix.postScale(xScale,yScale);
					bmp = Bitmap.createBitmap(bmp,0,0,oldW,oldH,matrix,true);
					result = bmp;
				}
			}
		} catch (Throwable ignored) {System.gc();}
		return result;
	}

	/**
	 * FIT_CENTER takes the smaller ratio so the whole image fits, CENTER_CROP the larger so it
	 * covers, other types keep 1; half the leftover space centers it. A 300x200 image into 720x720
	 * with FIT_CENTER scales by 2.4 to 720x480 and shifts down 120.
	 */
	private Matrix computeScaleMatrix(ImageView.ScaleType type, int toW, int toH, int oldW, int oldH) {
		float xScale = toW / (float)oldW;
		float yScale = toH / (float)oldH;
		float minR, insetX, insetY;
		if (type == ImageView.ScaleType.FIT_CENTER)
			minR = Math.min(xScale, yScale);
		else if (type == ImageView.ScaleType.CENTER_CROP)
			minR = Math.max(xScale, yScale);
		else
			minR = 1f;
		insetX = toW-(oldW*minR);
		insetY = toH-(oldH*minR);
		Matrix result = new Matrix();
		result.postScale(minR,minR);
		result.postTranslate(insetX/2,insetY/2);
		return result;
	}

	/**
	 * Builds a toW by toH RGB_565 image: the source squeezed to a square of 0.3 times the shorter
	 * side (216 for 720x720), blurred and center-cropped to fill, with the unblurred source
	 * fit-centered over it. Returns null if decoding fails or anything throws; if the blur returns
	 * null, only the fitted image is drawn.
	 */
	private Bitmap createBlurredThumbnail(String _source, int toW, int toH) {
		try {
			Bitmap normalBitmap = decodeFile(_source,toW,toH);
			if (normalBitmap != null) {
				Bitmap result = Bitmap.createBitmap(toW,toH,Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(result);
				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				Bitmap temp = Bitmap.createScaledBitmap(normalBitmap,
						(int)(0.3f*Math.min(toW, (float)toH)),
						(int)(0.3f*Math.min(toW, (float)toH)),
						false);
				if (temp != null) {
					Bitmap t = BitmapBlur.blur(temp,20,false);
					if (t != null)
						canvas.drawBitmap(t,computeScaleMatrix(ImageView.ScaleType.CENTER_CROP,toW,toH,t.getWidth(),t.getHeight()),paint);
				}
				canvas.drawBitmap(normalBitmap,computeScaleMatrix(ImageView.ScaleType.FIT_CENTER,toW,toH,normalBitmap.getWidth(),normalBitmap.getHeight()),paint);
				return result;
			}
		} catch (Throwable err) {System.gc();}
		return null;
	}

	/**
	 * Two passes: the first reads only the bounds into options, the second decodes with the sample
	 * size worked out from them.
	 */
	public static Bitmap decodeFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename,options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Returns 1 when the source fits both ways, else the smaller of the rounded height and width
	 * ratios: 1080x1920 for 720x720 gives min(3, 2) = 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options aOpt, int tgtW, int tgtH) {
		int srcH = aOpt.outHeight, srcW = aOpt.outWidth, k = 1;
		if (srcH > tgtH || srcW > tgtW) {
			int heightRatio = Math.round((float)srcH / (float)tgtH);
			int widthRatio = Math.round((float)srcW / (float)tgtW);
			k = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return k;
	}

	/**
	 * Inclusive at both ends, so during the 30-frame overlap two slots are drawn on the same
	 * frame.
	 */
	private boolean isSlotVisible(int index, int currentFrame) {
		int[] range = SlotGeometry.slotBounds(index);
		return currentFrame >= range[0] && currentFrame <= range[1];
	}

	/**
	 * Visible from startTime*30 to endTime*30 inclusive; an out-of-range index is never visible.
	 */
	private boolean isItemVisible(int index, int currentFrame) {
		ItemFrame target;
		if (index >= 0 && index < items.size())
			target = items.get(index);
		else
			target = null;
		return target != null &&
			(target.getStartTime() * 30.0f <= currentFrame &&
			 target.getEndTime() * 30.0f >= currentFrame);
	}

	private boolean isAnimatedItemVisible(int index, int currentFrame) {
		ItemFrame target;
		if (index >= 0 && index < animatedItems.size())
			target = animatedItems.get(index);
		else
			target = null;
		return target != null
			&& target.getStartTime() * 30.0f <= currentFrame
			&& target.getEndTime() * 30.0f >= currentFrame;
	}

	/**
	 * Converts seconds to frames at 30 per second, so 2.5 gives 75; toSlot divides by 30 and
	 * truncates, so 75 gives 2.
	 */
	public int toPixels(float seconds) {
		return (int) (30.0f * seconds);
	}

	public int toSlot(int pixels) {
		return (int) (pixels / 30.0f);
	}
}
