/*
 * Holds one transformer per transition type, keyed by the enum ordinal for both storing and
 * lookup, and hands out the matching one with the NONE transformer as fallback.
 */
package unnamed;

import android.util.SparseArray;

/**
 * 转场效果管理
 */
public class TransformerProvider {

    private final SparseArray<PageTransformer> transformers;

    public TransformerProvider() {
        transformers = new SparseArray<>();
        populate();
    }

    public void populate() {
        // Filling only when empty keeps repeated calls from replacing instances; after clear()
        // this rebuilds the whole set.
        if (transformers.size() <= 0) {
            // 一一把动画放入数组
            transformers.put(TransformType.NONE.ordinal(), new NoneTransformer());
            transformers.put(TransformType.FADE.ordinal(), new FadeTransformer());
            transformers.put(TransformType.FLY.ordinal(), new FlyTransformer());
            transformers.put(TransformType.LANDING.ordinal(), new LandingTransformer());
            transformers.put(TransformType.ROTATION.ordinal(), new RotationTransformer());
            transformers.put(TransformType.GROW.ordinal(), new GrowTransformer());
            // Both flip types get their own FlipTransformer, which reads the axis from the item
            // itself.
            transformers.put(TransformType.FLIP_V.ordinal(), new FlipTransformer());
            transformers.put(TransformType.FLIP_H.ordinal(), new FlipTransformer());
            transformers.put(TransformType.RANDOM_BAR.ordinal(), new RandomBarTransformer());
            transformers.put(TransformType.EXPAND.ordinal(), new ExpandTransformer());
            transformers.put(TransformType.TRANSLATE_X.ordinal(), new TranslateTransformer());
            transformers.put(TransformType.TRANSLATE_Y.ordinal(), new TranslateTransformer());
        }
    }

    public void clear() {
        transformers.clear();
    }


    public PageTransformer getTransformer(TransformType transformType){
        // A null type, or one with no entry, gets the NONE transformer; after clear() without
        // populate(), that lookup also returns null.
        if(transformType == null){
            return transformers.get(TransformType.NONE.ordinal());//若未赋值则NONE方式
        }
        PageTransformer transformer = transformers.get(transformType.ordinal());
        if(transformer == null){
            return transformers.get(TransformType.NONE.ordinal());//未找到转场则NONE方式
        }
        return transformer;
    }
}
