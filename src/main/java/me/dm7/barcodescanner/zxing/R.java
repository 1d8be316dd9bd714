package me.dm7.barcodescanner.zxing;

public final class R {
  private R() { }

  public static final class styleable {
    private styleable() { }

    public final static int BarcodeScannerView_borderAlpha = 0x00000000;
    public final static int BarcodeScannerView_borderColor = 0x00000001;
    public final static int BarcodeScannerView_borderLength = 0x00000002;
    public final static int BarcodeScannerView_borderWidth = 0x00000003;
    public final static int BarcodeScannerView_cornerRadius = 0x00000004;
    public final static int BarcodeScannerView_finderOffset = 0x00000005;
    public final static int BarcodeScannerView_laserColor = 0x00000006;
    public final static int BarcodeScannerView_laserEnabled = 0x00000007;
    public final static int BarcodeScannerView_maskColor = 0x00000008;
    public final static int BarcodeScannerView_roundedCorner = 0x00000009;
    public final static int BarcodeScannerView_shouldScaleToFill = 0x0000000a;
    public final static int BarcodeScannerView_squaredFinder = 0x0000000b;
    public final static int[] BarcodeScannerView = {
            0x7f04006f, 0x7f040070, 0x7f040071, 0x7f040072, 0x7f04013e,
            0x7f0401c5, 0x7f040253, 0x7f040254, 0x7f0402b8, 0x7f040377,
            0x7f040394, 0x7f0403b3 };
            }

            public static final class attr {
            private attr() { }

            public final static int borderAlpha = 0x7f04006f;
            public final static int borderColor = 0x7f040070;
            public final static int borderLength = 0x7f040071;
            public final static int borderWidth = 0x7f040072;
            public final static int cornerRadius = 0x7f04013e;
            public final static int finderOffset = 0x7f0401c5;
            public final static int laserColor = 0x7f040253;
            public final static int laserEnabled = 0x7f040254;
            public final static int maskColor = 0x7f0402b8;
            public final static int roundedCorner = 0x7f040377;
            public final static int shouldScaleToFill = 0x7f040394;
            public final static int squaredFinder = 0x7f0403b3;
            }

            public static final class color {
            private color() { }

            public final static int viewfinder_border = 0x7f06031a;
            public final static int viewfinder_laser = 0x7f06031b;
            public final static int viewfinder_mask = 0x7f06031c;
            }

            public static final class integer {
            private integer() { }

            public final static int viewfinder_border_length = 0x7f0a0046;
            public final static int viewfinder_border_width = 0x7f0a0047;
            }
            }
