package unnamed;

/**
 * How an AnimatedItem enters and leaves; TransformerProvider keys its transformers by ordinal.
 */
public enum TransformType {
    NONE, FADE, FLY, LANDING, ROTATION, GROW, FLIP_V, FLIP_H, RANDOM_BAR, EXPAND, TRANSLATE_X, TRANSLATE_Y
}
