package am.widget.shapeimageview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int sivBorderColor = 2130969580;
        public static final int sivBorderWidth = 2130969581;
        public static final int sivForeground = 2130969582;
        public static final int sivHeightScale = 2130969583;
        public static final int sivRoundRectRadius = 2130969584;
        public static final int sivScaleTarget = 2130969585;
        public static final int sivShape = 2130969586;
        public static final int sivWidthScale = 2130969587;

        private attr() {
        }
    }

    public static final class id {
        public static final int Circle = 2131296269;
        public static final int RoundRect = 2131296281;
        public static final int expand = 2131296582;
        public static final int height = 2131296653;
        public static final int inside = 2131296703;
        public static final int width = 2131297523;

        private id() {
        }
    }

    public static final class styleable {
        public static final int ShapeImageView_sivBorderColor = 0;
        public static final int ShapeImageView_sivBorderWidth = 1;
        public static final int ShapeImageView_sivForeground = 2;
        public static final int ShapeImageView_sivHeightScale = 3;
        public static final int ShapeImageView_sivRoundRectRadius = 4;
        public static final int ShapeImageView_sivScaleTarget = 5;
        public static final int ShapeImageView_sivShape = 6;
        public static final int ShapeImageView_sivWidthScale = 7;
        public static final int[] ShapeImageView;

        static {
            ShapeImageView = new int[]{R.attr.sivBorderColor, R.attr.sivBorderWidth, R.attr.sivForeground, R.attr.sivHeightScale, R.attr.sivRoundRectRadius, R.attr.sivScaleTarget, R.attr.sivShape, R.attr.sivWidthScale};
        }

        private styleable() {
        }
    }
}
