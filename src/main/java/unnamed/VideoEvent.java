package unnamed;

/**
 * Posted on the EventBus by VideoMakerService: type 1 carries the progress (0..100) and whether
 * the sound is being added; type 3 ends the save with the finished file's path, or null on failure.
 */
public class VideoEvent
{
	public static final int TYPE_PROGRESS = 1;
	public static final int TYPE_FINISHED = 3;

	private final int type;
	private final int progress;
	private final boolean addingSound;
	private final String path;

	private VideoEvent(int aType, int aProgress, boolean aAddingSound, String aPath) {
		type = aType;
		progress = aProgress;
		addingSound = aAddingSound;
		path = aPath;
	}

	public static VideoEvent progress(int aProgress, boolean aAddingSound) {
		return new VideoEvent(TYPE_PROGRESS, aProgress, aAddingSound, null);
	}

	public static VideoEvent finished(String aPath) {
		return new VideoEvent(TYPE_FINISHED, 0, false, aPath);
	}

	public int getType() {
		return type;
	}

	public int getProgress() {
		return progress;
	}

	public boolean shouldUpdateTitle() {
		return addingSound;
	}

	public String getPath() {
		return path;
	}
}
