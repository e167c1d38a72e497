package l1;

// The attribute ids that ui.theme.ThemeOverlayHelper reads
public final class b_2
{
  public static final int Z = app.nfc.R.attr.theme;

  public static final int x = app.nfc.R.attr.themeOverlay;
}
