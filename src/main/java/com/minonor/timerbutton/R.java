package com.minonor.timerbutton;

public final class R {
  private R() {}

  public static final class attr {
    public static final int animationBackground = 2130968620;

    public static final int animationCompleteText = 2130968621;

    public static final int buttonBackground = 2130968684;

    public static final int defaultText = 2130968936;

    public static final int dynamicString = 2130968965;

    public static final int textColor = 2130969490;

    public static final int textSize = 2130969497;

    private attr() {}
  }

  public static final class color {
    public static final int colorAccent = 2131099743;

    public static final int colorPrimary = 2131099745;

    public static final int colorPrimaryDark = 2131099746;

    public static final int colorPrimaryTrans = 2131099747;

    public static final int white = 2131100143;

    private color() {}
  }

  public static final class drawable {
    public static final int selector_button = 2131231168;

    private drawable() {}
  }

  public static final class id {
    public static final int over_view = 2131362214;

    public static final int text_button = 2131362348;

    public static final int timer_base_button = 2131362363;

    private id() {}
  }

  public static final class layout {
    public static final int layout_timer_button = 2131558478;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131886107;

    private string() {}
  }

  public static final class styleable {
    public static final int TimerButton_animationBackground = 0;

    public static final int TimerButton_animationCompleteText = 1;

    public static final int TimerButton_buttonBackground = 2;

    public static final int TimerButton_defaultText = 3;

    public static final int TimerButton_dynamicString = 4;

    public static final int TimerButton_textColor = 5;

    public static final int TimerButton_textSize = 6;

    public static final int[] TimerButton = new int[] {
      2130968620, 2130968621, 2130968684, 2130968936, 2130968965, 
      2130969490, 2130969497
    };

    private styleable() {}
  }
}
