/*
 * Keeps one shared instance of each page transition and hands out lists of them for a run of
 * pages. init must run before the getters. It builds the plain default effect and the effect list
 * once, and rebuilds them only after clear has emptied the list. Each returned list may begin with
 * the default effect, followed by random picks or by repeats of one requested type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Random;

public class TransitionManager
{
	private final ArrayList<ItemEffect> transitions=new ArrayList<>();
	/**
	 * Null until init runs. The getters add it to their lists as it is.
	 */
	private PlainEffect defaultTransition;
	public void init(SceneRenderer r)
	{
		// After one build both checks fail, so repeated calls change nothing. After clear, the
		// list is rebuilt and the default is replaced.
		if(transitions.isEmpty()||defaultTransition==null)
		{
			defaultTransition=new PlainEffect(r);

			// Order matters: position 9 (FadeTransition) is the fallback used below.
			transitions.add(new BlindTransition(r));//0
			transitions.add(new IrisTransition(r));//1
			transitions.add(new ZoomTransition(r));//2

			transitions.add(new DiamondTransition(r));//3
			transitions.add(new HeartTransition(r));//4
			transitions.add(new BowtieTransition(r));//5

			transitions.add(new ClockTransition(r));//6
			transitions.add(new WheelTransition(r));//7
			transitions.add(new DissolveTransition(r));//8

			transitions.add(new FadeTransition(r));//9
			transitions.add(new BrightnessTransition(r));//10
			transitions.add(new MosaicTransition(r));//11

			transitions.add(new RectTransition(r));//12
			transitions.add(new SliceFlipEffect(r));//13
			transitions.add(new StripCubeTransition(r));//14
			transitions.add(new StripFlipTransition(r));//15

			transitions.add(new PushTransition(r));//16
			transitions.add(new CubeTransition(r));//17
			transitions.add(new SwingInTransition(r));//18

			transitions.add(new FlipTransition(r));//19
			transitions.add(new FlipFadeTransition(r));//20

			transitions.add(new CubeMoveTransition(r));//21
			transitions.add(new MoveCubeTransition(r));//22
			transitions.add(new MovePullTransition(r));//23

			transitions.add(new PushMoveTransition(r));//24
			transitions.add(new PushPullTransition(r));//25
			transitions.add(new AlternateColumnTransition(r));//26
			transitions.add(new ColumnTransition(r));//27
			transitions.add(new ShutterTransition(r));//28
			transitions.add(new TriangleTransition(r));//29
			transitions.add(new DoubleWipeTransition(r));//30
			transitions.add(new CircleTransition(r));//31
			transitions.add(new CornerWipeTransition(r));
			transitions.add(new EdgeRectTransition(r));
			transitions.add(new SlideTransition(r));
			transitions.add(new ExpandTransition(r));
			transitions.add(new CollapseTransition(r));//36
			transitions.add(new FanTransition(r));//37
			transitions.add(new CenterSeamTransition(r));//38
		}
	}
	public ArrayList<ItemEffect> getRandomTransitions(int size)
	{
		// Delegates with the default effect placed first.
		return getRandomTransitions(size,true);
	}
	public ArrayList<ItemEffect> getRandomTransitions(int size,boolean needDefault)
	{
		ArrayList<ItemEffect> seeds=new ArrayList<>();

		if(needDefault)seeds.add(defaultTransition);

		int totalLength=transitions.size();

		Random random=new Random();
		// Runs until size picks sit on top of the optional default, so size must not be negative.
		// An empty list, as before init or after clear, makes nextInt throw
		// IllegalArgumentException. Picks are drawn with replacement, so the same instance can
		// appear several times.
		while (seeds.size()!=size+(needDefault?1:0))
		{
			int seed=random.nextInt(totalLength);
			ItemEffect transition=transitions.get(seed);
			if(transition==null)
			{
				transition=transitions.get(9);
			}
			// randomize changes the shared instance. When one effect is picked twice, both entries
			// show the mode chosen by the later call.
			transition.randomize();
			seeds.add(transition);
		}

		return seeds;
	}

	public ArrayList<ItemEffect> getTransitionsOf(Class<? extends ItemEffect> clazz, int size)
	{
		ArrayList<ItemEffect> seeds=new ArrayList<>();
		seeds.add(defaultTransition);

		// Matching compares exact runtime class names, so a subclass of clazz does not count. The
		// first match wins.
		String className=clazz.getName();
		ItemEffect trans=null;
		for (int i = 0; i < transitions.size(); i++)
		{
			ItemEffect it=transitions.get(i);
			if(it!=null&&className.equals(it.getClass().getName()))
			{
				trans=it;
				break;
			}
		}
		for (int i = 0; i < size; i++)
		{
			// The same instance fills every position and is not randomized here, so it keeps
			// whatever mode it last had.
			if(trans!=null)
			{
				seeds.add(trans);
			}
			else
			{
				seeds.add(transitions.get(9));
			}
		}

		return seeds;
	}

	public void clear()
	{
		// Only the effect list is emptied and defaultTransition stays. The next init rebuilds
		// both.
		transitions.clear();
	}

}
