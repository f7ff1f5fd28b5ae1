/*
 * Applies skin attributes, given as title and value pairs, to Android views, and rebuilds
 * background drawables from skin XML. Colors come first from SynchronizedLayout.stringMap, images
 * and XML from Utils.loadImages and Utils.loadXML, and otherwise from packaged resources found by
 * name through getIdentifier. Each load method first resets the view, then applies the entries in
 * list order, so a later entry with the same title wins. Drawable XML is read with an
 * XmlPullParser: the root selector or shape tag creates a StateListDrawable or GradientDrawable,
 * and every tag with attributes is handed to synchronizedBackgroudXml, which reads the static
 * BackgroudType to decide between adding a state item and configuring the shape. The two layout
 * helpers detach a view and re-add it so it becomes the last child of its parent.
 */
package com.lannoro.vis.applications.resources.skinfunction.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.utils.EagLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every public method is static and works only on the view it is given; the one piece of state
 * they share is BackgroudType, which the XML parsing methods write and read.
 */
public class SynchronizedView {
    //1是selector，2是shape
    private static int BackgroudType = -1;

    //TextView
    public static void loadTextView(List<Entry> list, TextView currentView, Context mContext) {
        // Starting from no background and a visible view means a skin without a background or
        // visibility entry leaves the view bare and shown, not as it looked before.
        currentView.setBackground(null);
        currentView.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            String title = list.get(i).getTitle();
            String value = list.get(i).getValue();
            EagLog.e("皮肤替换第一步挂了，loadTextView是哪里1", title + ":::" + value);
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot read.
            if (title.equalsIgnoreCase("background")) {
                if (value.startsWith("#")) {
                    currentView.setBackgroundColor(Color.parseColor(value));
                } else {
                    // Prefix stripping: for "@drawable/bg_main", indexOf gives 0 and adding 10,
                    // the length of "@drawable/", leaves "bg_main"; "@mipmap/" is 8 characters.
                    // With neither prefix, the whole value is used as the image name.
                    if (value.indexOf("@drawable") != -1) {
                        value = value.substring(value.indexOf("@drawable/") + 10);
                    } else if (value.indexOf("@mipmap") != -1) {
                        value = value.substring(value.indexOf("@mipmap/") + 8);
                    }
                    // Only a skin image is tried here; when Utils.loadImages returns null the
                    // background stays null from the reset above.
                    InputStream is = Utils.loadImages(mContext, value);

                    if (is != null) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                        currentView.setBackground(bd);
                    }
                }
            } else if (title.equalsIgnoreCase("textColor")) {
                // Lookup order for "@color/name" references: the skin's stringMap first, then a
                // packaged color of the same name.
                if (value.startsWith("#")) {
                    currentView.setTextColor(Color.parseColor(value));
                } else if (value.indexOf("@color") != -1) {
                    // "@color/" is 7 characters, so "@color/title" becomes "title".
                    value = value.substring(value.indexOf("@color/") + 7);
                    // 皮肤文件中的颜色
                    if (SynchronizedLayout.stringMap.containsKey(value)) {
                        currentView.setTextColor(Color.parseColor(SynchronizedLayout.stringMap.get(value)));
                    } else {
                        // getIdentifier returns 0 for a name the package does not have, and
                        // getColor(0) throws Resources.NotFoundException.
                        int color = mContext.getResources().getColor(mContext.getResources().getIdentifier(value, "color", mContext.getPackageName()));
                        currentView.setTextColor(color);
                    }
                }
            } else if (title.equalsIgnoreCase("visibility")) {
                // Only "visible" and "gone" are matched; any other value, "invisible" included,
                // leaves the visibility as it was.
                switch (value) {
                    case "visible":
                        currentView.setVisibility(View.VISIBLE);
                        break;
                    case "gone":
                        currentView.setVisibility(View.GONE);
                        break;
                }
            } else if (title.equalsIgnoreCase("text")) {
                // The raw value is shown first; when it is a "@string/" reference (8 characters),
                // it is then replaced by the packaged string of that name. If no such string
                // exists the id is 0, and setText(0) throws Resources.NotFoundException.
                currentView.setText(value);
                if (value.indexOf("@string") != -1) {
                    value = value.substring(value.indexOf("@string/") + 8);
                    // 皮肤文件中的字符串
                    currentView.setText(mContext.getResources().getIdentifier(value, "string", mContext.getPackageName()));
                }
            } else if (title.equalsIgnoreCase("textSize")) {
                // Example: "@dimen/sp_14" becomes "sp_14", then "14", and is set as 14 sp. A plain
                // "16" goes through setTextSize(float), which also uses sp. Integer.valueOf throws
                // NumberFormatException for values such as "14.5" or "14sp".
                if (value.indexOf("@dimen") != -1) {
                    value = value.substring(value.indexOf("@dimen/") + 7);
                    value = value.replaceAll("sp_", "");
                    currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(value));
                } else {
                    currentView.setTextSize(Integer.valueOf(value));
                }
            } else if (title.equalsIgnoreCase("gravity")) {
                // Exact, case-sensitive match on six strings. "center|right" becomes vertical
                // centering plus right alignment. Any other value leaves the gravity unchanged.
                switch (value) {
                    case "center_vertical":
                        currentView.setGravity(Gravity.CENTER_VERTICAL);
                        break;
                    case "center":                  // 水平垂直居中
                        currentView.setGravity(Gravity.CENTER);
                        break;
                    case "center_horizontal":
                        currentView.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case "center|bottom":
                        currentView.setGravity(Gravity.CENTER|Gravity.BOTTOM);
                        break;
                    case "center|top":
                        currentView.setGravity(Gravity.CENTER|Gravity.TOP);
                        break;
                    case "center|right":
                        currentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                }
            }
        }
        EagLog.e("皮肤替换第一步挂了，loadTextView是哪里2", "bb");
    }

    //ImageView
    public static void loadImageView(List<Entry> list, ImageView currentView, Context mContext) {
        // Same reset as for text views: no background and visible before any entries are applied.
        currentView.setBackground(null);
        currentView.setImageResource(-1);
        currentView.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            String title = list.get(i).getTitle();
            String value = list.get(i).getValue();
            EagLog.e("皮肤loadImageViewttt", "标题：" + title + " ：：值：" + value);
            if (title.equalsIgnoreCase("background")) {
                if (value.startsWith("#")) {
                    currentView.setBackgroundColor(Color.parseColor(value));
                } else if (value.indexOf("@drawable") != -1) {
                    value = value.substring(value.indexOf("@drawable/") + 10);
                    // Skin image first, otherwise the packaged drawable of that name.
                    InputStream is = Utils.loadImages(mContext, value);
                    if (is != null) {
                        currentView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is)));
                    } else {
                        // A missing packaged drawable gives id 0, and setBackgroundResource(0)
                        // removes the background.
                        currentView.setBackgroundResource(mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName()));
                    }
                } else if (value.indexOf("@mipmap") != -1) {
                    // Mipmap backgrounds follow the same order: skin image first, then the
                    // packaged mipmap of that name.
                    value = value.substring(value.indexOf("@mipmap/") + 8);
                    InputStream is = Utils.loadImages(mContext, value);
                    if (is != null) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                        currentView.setBackgroundDrawable(bd);
                    } else {
                        int id = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                        currentView.setBackgroundResource(id);
                    }
                }

            } else if (title.equalsIgnoreCase("src")) {
                // A "#" value for src colors the background, not the image, so any image set by an
                // earlier src entry stays.
                if (value.startsWith("#")) {
                    currentView.setBackgroundColor(Color.parseColor(value));
                } else if (value.indexOf("@drawable") != -1) {
                    // Only the packaged drawable is looked up here; the skin images are not
                    // consulted for drawable sources.
                    value = value.substring(value.indexOf("@drawable/") + 10);
                    int id = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                    currentView.setImageResource(id);
                } else if (value.indexOf("@mipmap") != -1) {
                    // Mipmap sources try the skin image first and fall back to the packaged
                    // mipmap; id 0 clears the image.
                    value = value.substring(value.indexOf("@mipmap/") + 8);
                    EagLog.e("loadImageView12345687", value);
                    InputStream is = Utils.loadImages(mContext, value);
                    EagLog.e("loadImageView123456873", value);

                    if (is != null) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                        currentView.setImageDrawable(bd);
                    } else {
                        int id = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                        currentView.setImageResource(id);
                        EagLog.e("loadImageView1234568", value);
                    }
                }

            } else if (title.equalsIgnoreCase("visibility")) {
                switch (value) {
                    case "visible":
                        currentView.setVisibility(View.VISIBLE);
                        break;
                    case "gone":
                        currentView.setVisibility(View.GONE);
                        break;
                }
            }

        }
    }

    //当View 在Linearlayout里面的时候调用这个方法
    public static void changLinearLayoutIndex(View currentView, Context mContext) {
        // 动态设置layout的index和layout的类型
        LinearLayout linearLayout = null;
        // Expects currentView to be attached to a parent. The parent must have a positive id; a
        // parent without one (View.NO_ID is -1) leaves the view where it is.
        int viewId = ((View) currentView.getParent()).getId();
        EagLog.e("皮肤解析loadImageView11", viewId + "");
        if (viewId > 0) {
            // The layout params decide whether the parent is treated as a LinearLayout, so a view
            // whose params are not LinearLayout.LayoutParams is not moved.
            if (currentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                linearLayout = (LinearLayout) currentView.getParent();
                // getResourceEntryName throws Resources.NotFoundException when viewId is not a
                // resource id, for example an id made at runtime.
                EagLog.e("皮肤解析loadImageView", mContext.getResources().getResourceEntryName(viewId));
            }
        }
        // Removing the view and adding it back appends it as the last child. addView(View) reuses
        // the view's existing layout params, so the only change is that the view now comes last in
        // the layout order.
        if (linearLayout != null) {
            linearLayout.removeView(currentView);
            linearLayout.addView(currentView);
        }
    }

    //当View 在RelativeLayout里面的时候调用这个方法
    public static void changRelativeLayout(View currentView, Context mContext) {
        // 动态设置layout的index和layout的类型
        RelativeLayout relativeLayout = null;
        // Same preconditions as changLinearLayoutIndex: the view needs a parent, and that parent
        // needs a positive id.
        int viewId = ((View) currentView.getParent()).getId();
        EagLog.e("皮肤解析loadImageView11", viewId + "");
        if (viewId > 0) {
            if (currentView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                relativeLayout = (RelativeLayout) currentView.getParent();
                EagLog.e("皮肤解析changRelativeLayout", mContext.getResources().getResourceEntryName(viewId));
            }
        }
        // As the last child, the view is drawn above its siblings. Its position still follows its
        // RelativeLayout rules.
        if (relativeLayout != null) {
            relativeLayout.removeView(currentView);
            relativeLayout.addView(currentView);
        }
    }

    //ButtonView
    public static void loadButtonView(List<Entry> list, Button currentView, Context mContext) {
        // Buttons get the same reset; at the end they are also moved to the end of their
        // LinearLayout parent.
        currentView.setBackground(null);
        currentView.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            String title = list.get(i).getTitle();
            String value = list.get(i).getValue();
            if (title.equalsIgnoreCase("background")) {
                if (value.startsWith("#")) {
                    currentView.setBackgroundColor(Color.parseColor(value));
                } else {
                    // A drawable reference is read only as skin XML and parsed straight into the
                    // background; there is no packaged fallback in this branch.
                    if (value.indexOf("@drawable") != -1) {
                        value = value.substring(value.indexOf("@drawable/") + 10);
                        InputStream isXML = Utils.loadXML(mContext, value);
                        if (isXML != null) {
                            loadDataBackgroudXml(isXML, currentView, mContext);
                        }
                    } else if (value.indexOf("@mipmap") != -1) {
                        // Only the name is stripped here; the image itself is loaded by the lookup
                        // after the branches.
                        value = value.substring(value.indexOf("@mipmap/") + 8);
                    } else if (value.indexOf("@color") != -1) {
                        value = value.substring(value.indexOf("@color/") + 7);
                        // 皮肤文件中的颜色
                        if (SynchronizedLayout.stringMap.containsKey(value)) {
                            currentView.setBackgroundColor(Color.parseColor(SynchronizedLayout.stringMap.get(value)));
                        } else {
                            // Sets the packaged color as a background resource; if the name is
                            // missing, the id is 0 and the background is removed.
                            int color = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                            currentView.setBackgroundResource(color);
                        }
                    }
                    // This runs for every background value that does not start with "#", after
                    // whichever branch ran, using the stripped name. For example, with
                    // "@color/btn_bg", the color is set first, and if Utils.loadImages("btn_bg")
                    // returns a stream, its bitmap replaces that color.
                    InputStream is = Utils.loadImages(mContext, value);
                    if (is != null) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                        currentView.setBackground(bd);
                    }
                }
            } else if (title.equalsIgnoreCase("textColor")) {
                // Text colors resolve the same way as in loadTextView: a "#" literal, then the
                // skin stringMap, then a packaged color.
                if (value.startsWith("#")) {
                    currentView.setTextColor(Color.parseColor(value));
                } else if (value.indexOf("@color") != -1) {
                    value = value.substring(value.indexOf("@color/") + 7);
                    if (SynchronizedLayout.stringMap.containsKey(value)) {
                        currentView.setTextColor(Color.parseColor(SynchronizedLayout.stringMap.get(value)));
                    } else {
                        int color = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                        // An unknown color name gives id 0, and getColor(0) throws
                        // Resources.NotFoundException.
                        currentView.setTextColor(mContext.getResources().getColor(color));
                    }
                }

            }
        }
        // Runs after all entries, so the button ends up as the last child of its LinearLayout
        // parent. This needs the button to be attached to a parent.
        changLinearLayoutIndex(currentView, mContext);
    }

    //其余View
    public static void loadView(List<Entry> list, View currentView, Context mContext) {
        // Generic views get the same reset as the other view types before their entries are
        // applied.
        currentView.setBackground(null);
        currentView.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            String title = list.get(i).getTitle();
            String value = list.get(i).getValue();
            EagLog.e("皮肤替换第一步挂了，是loadView的哪个地方1",title + "+++" + value);
            if (title.equalsIgnoreCase("background")) {
                if (value.startsWith("#")) {
                    currentView.setBackgroundColor(Color.parseColor(value));
                } else {
                    // Skin XML is parsed into a drawable when it exists; otherwise the packaged
                    // drawable of that name is used, and id 0 removes the background.
                    if (value.indexOf("@drawable") != -1) {
                        value = value.substring(value.indexOf("@drawable/") + 10);
                        EagLog.e("皮肤当前控件得cccc1", value + ":::");
                        // Skin XML first, otherwise the packaged drawable of that name.
                        InputStream is = Utils.loadXML(mContext, value);
                        if (is != null) {
                            loadDataBackgroudXml(is, currentView, mContext);
                        } else {
                            int id = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                            currentView.setBackgroundResource(id);
                        }

                    } else if (value.indexOf("@mipmap") != -1) {
                        // Mipmap backgrounds: skin image first, then the packaged mipmap of that
                        // name.
                        value = value.substring(value.indexOf("@mipmap/") + 8);
                        EagLog.e("皮肤当前控件得cccc2", value + ":::");
                        InputStream is = Utils.loadImages(mContext, value);
                        if (is != null) {
                            BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                            currentView.setBackgroundDrawable(bd);
                        } else {
                            EagLog.e("皮肤当前控件得cccc234", value + ":::");
                            int id = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                            currentView.setBackgroundResource(id);
                        }
                    } else if (value.indexOf("@color") != -1) {
                        // Skin stringMap colors are parsed as "#" strings; other names fall back
                        // to a packaged color set as a background resource.
                        value = value.substring(value.indexOf("@color/") + 7);
                        EagLog.e("皮肤当前控件得cccc2rrrrrr11", value + ":::" + SynchronizedLayout.stringMap.size());                    // 皮肤文件中的颜色
                        if (SynchronizedLayout.stringMap.containsKey(value)) {
                            EagLog.e("皮肤当前控件得cccc2rrrrrr", SynchronizedLayout.stringMap.get(value));
                            currentView.setBackgroundColor(Color.parseColor(SynchronizedLayout.stringMap.get(value)));
                        } else {
                            EagLog.e("皮肤当前控件得cccc2rrrrrr33" ,value+":::");
                            int color = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());

                            currentView.setBackgroundResource(color);
                        }
                    }
                    // As for buttons, this lookup runs after every non-"#" branch with the
                    // stripped name, so a skin image of the same name replaces whatever background
                    // the branch set.
                    InputStream is = Utils.loadImages(mContext, value);
                    if (is != null) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                        currentView.setBackgroundDrawable(bd);
                    }
                }
            } else if (title.equalsIgnoreCase("visibility")) {
                switch (value) {
                    case "visible":
                        currentView.setVisibility(View.VISIBLE);
                        break;
                    case "gone":
                        currentView.setVisibility(View.GONE);
                        break;
                }
            } else if (title.equalsIgnoreCase("orientation")) {
                // Orientation only affects LinearLayout instances; for other views the entry is
                // read and ignored.
                switch (value) {
                    case "vertical":
                        if (currentView instanceof LinearLayout) {
                            ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
                            EagLog.e("vertical方向对不对", "cccccccc111");
                        }
                        break;
                    case "horizontal":
                        if (currentView instanceof LinearLayout) {
                            ((LinearLayout) currentView).setOrientation(LinearLayout.HORIZONTAL);
                            EagLog.e("vertical方向对不对", "cccccccc");
                        }
                        break;
                }
            } else if (title.equalsIgnoreCase("gravity")) {
                // Gravity is applied only to LinearLayouts and accepts left, right, top and bottom
                // on top of the centering values the text view version knows.
                if (currentView instanceof LinearLayout) {
                    switch (value) {
                        case "center_vertical":
                            ((LinearLayout) currentView).setGravity(Gravity.CENTER_VERTICAL);
                            break;
                        case "center":
                            ((LinearLayout) currentView).setGravity(Gravity.CENTER);
                            break;
                        case "center_horizontal":
                            ((LinearLayout) currentView).setGravity(Gravity.CENTER_HORIZONTAL);
                            break;
                        case "center|bottom":
                            ((LinearLayout) currentView).setGravity(Gravity.CENTER|Gravity.BOTTOM);
                            break;
                        case "center|top":
                            ((LinearLayout) currentView).setGravity(Gravity.CENTER|Gravity.TOP);
                            break;
                        case "left":
                            ((LinearLayout) currentView).setGravity(Gravity.LEFT);
                            break;
                        case "right":
                            ((LinearLayout) currentView).setGravity(Gravity.RIGHT);
                            break;
                        case "top":
                            ((LinearLayout) currentView).setGravity(Gravity.TOP);
                            break;
                        case "bottom":
                            ((LinearLayout) currentView).setGravity(Gravity.BOTTOM);
                            break;
                    }
                }
            }
        }
        EagLog.e("皮肤替换第一步挂了，是loadView的哪个地方2","cc");
        EagLog.e("皮肤替换第一步挂了，是loadView的哪个地方3","cc");
    }


    /**
     * Builds a state list with three entries (focused, enabled and pressed, and a default), each
     * with a null drawable.
     */
    private StateListDrawable setStateListDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches the view's state, so the empty
        // spec has to come last to act as the fallback.
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                null);//获得焦点
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                null);//点击
        stateListDrawable.addState(new int[]{}, null);
        return stateListDrawable;
    }

    /**
     * The eight-value radii array sets each corner to 10 px, giving both radii for each of the
     * four corners, with a 1 px light gray stroke and a lighter gray fill.
     */
    private GradientDrawable setShape() {
        //创建shape对象
        GradientDrawable shapeDrawable = new GradientDrawable();
        //设置圆角的半径
        shapeDrawable.setCornerRadius(5);
        //设置上下左右四个角的圆角弧度大小，它由8个值组成 分别指定四个圆角的两个半径。如果任意一个半径为0则该角为直角
        shapeDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        //设置边线宽度和颜色
        shapeDrawable.setStroke(1, Color.parseColor("#cccccc"));
        //设置填充色
        shapeDrawable.setColor(Color.parseColor("#eeeeee"));
        return shapeDrawable;
    }

    /**
     * Parses a drawable XML stream and sets the result as the view's background. Only start tags
     * are handled; end tags and text are skipped by the default branch.
     */
    public static void loadDataBackgroudXml(InputStream inputStream, View currentView, Context mContext) {
        Drawable drawable = null;
        try {
            // The stream is decoded as UTF-8 whatever the XML declaration says.
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int eventCode = pullParser.getEventType();
            EagLog.e("皮肤l" + "loadDataBackgroudXml()", eventCode + ":" + pullParser.getAttributeCount());
            while (eventCode != XmlPullParser.END_DOCUMENT) {

                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        if ("selector".equals(pullParser.getName())) {
                            // BackgroudType is static and shared by every call. It is set here
                            // from a selector or shape tag and read by synchronizedBackgroudXml
                            // for each later tag. A nested parse through getBackgroudXmlDrawable
                            // sets it to the nested document's root type while it runs; the
                            // selector item that started it puts the selector's type back.
                            BackgroudType = 1;
                            // A selector or shape tag found anywhere in the document replaces
                            // drawable, so the background becomes the last such tag read. Child
                            // tags such as item, solid, corners and stroke change the current
                            // drawable without replacing it.
                            drawable = new StateListDrawable();
                        } else if ("shape".equals(pullParser.getName())) {
                            BackgroudType = 2;
                            drawable = new GradientDrawable();
                        }
                        // Every start tag with attributes, the root included, goes to
                        // synchronizedBackgroudXml with the current drawable. A tag with no
                        // attributes, such as a bare "<item>", adds no state.
                        int attrCount = pullParser.getAttributeCount();
                        if (attrCount > 0) {
                            synchronizedBackgroudXml(attrCount, drawable, pullParser, currentView, mContext);
                        }

                        break;
                    default:
                        break;
                }
                eventCode = pullParser.next();
            }
            // If neither root tag was found, drawable is null and the background is cleared. When
            // parsing throws, this line is skipped and the background is left unchanged here.
            currentView.setBackground(drawable);
        } catch (FileNotFoundException | XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parse loop as loadDataBackgroudXml, but it returns the drawable instead of setting it.
     * Selector items use it for nested drawable XML. It returns null when parsing fails.
     */
    public static Drawable getBackgroudXmlDrawable(InputStream inputStream, View currentView, Context mContext) {
        Drawable drawable = null;
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int eventCode = pullParser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {

                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        if ("selector".equals(pullParser.getName())) {
                            BackgroudType = 1;
                            drawable = new StateListDrawable();
                        } else if ("shape".equals(pullParser.getName())) {
                            BackgroudType = 2;
                            drawable = new GradientDrawable();
                        }
                        int attrCount = pullParser.getAttributeCount();
                        if (attrCount > 0) {
                            synchronizedBackgroudXml(attrCount, drawable, pullParser, currentView, mContext);
                        }

                        break;
                    default:
                        break;
                }
                eventCode = pullParser.next();
            }
            // May be null when the document has neither a selector nor a shape tag.
            return drawable;
        } catch (FileNotFoundException | XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the attributes of the single tag the parser is on. All working values are local, so
     * corner and stroke values never carry over from one tag to the next. For a selector, it adds
     * one state item; for a shape, it configures the GradientDrawable passed in.
     */
    public static void synchronizedBackgroudXml(int attrCount, Drawable drawable, XmlPullParser pullParser, View view, Context mContext) {
        Drawable backgroundDrawable = null;
        int[] state = null;
        // A stroke without a color is transparent, as in a packaged shape.
        String strokeColor = "#00000000";
        // Stays true while no state attribute has been seen; an item with only a drawable then
        // becomes the default entry.
        boolean status = true;

        boolean iscorners = false;
        boolean isStroke = false;
        boolean strokeStatus = false;
        // One：左上，Two：右上，Thr：左下，Fou：右下
        int RadiusOneX = 0;
        int RadiusOneY = 0;
        int RadiusTwoX = 0;
        int RadiusTwoY = 0;
        int RadiusThrX = 0;
        int RadiusThrY = 0;
        int RadiusFouX = 0;
        int RadiusFouY = 0;
        int strokeColorId = 0;
        int strokeWidth = 0;

        // Attributes are read in document order, so later ones overwrite earlier values held in
        // the same local variable.
        for (int i = 0; i < attrCount; i++) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            EagLog.e("BackgroudXml:???" + BackgroudType + pullParser.getName(), "name::" + name + "::::::value:" + value);
            // The branch depends on the shared BackgroudType, not on the current tag, so every tag
            // inside a selector is read as an item and every tag inside a shape as a shape part.
            switch (BackgroudType) {
                case 1:

                    // Item drawables are resolved in this order: color reference, mipmap, then
                    // drawable.
                    if (name.equalsIgnoreCase("drawable")) {
                        //drawable状态下的背景色或背景图片
                        if (value.indexOf("@color") != -1) {             //判断是否为一个color值
                            value = value.substring(value.indexOf("@color/") + 7);
                            if (SynchronizedLayout.stringMap.containsKey(value)) {
                                EagLog.e("进来了没有呀111", SynchronizedLayout.stringMap.get(value));
                                backgroundDrawable = new ColorDrawable(Color.parseColor(SynchronizedLayout.stringMap.get(value)));
                            } else {
                                EagLog.e("进来了没有呀222", "ggg");
                                // getDrawable on a color id yields a color drawable; an unknown
                                // name gives id 0, which getDrawable rejects with
                                // Resources.NotFoundException.
                                backgroundDrawable = mContext.getDrawable(mContext.getResources().getIdentifier(value, "color", mContext.getPackageName()));
                            }

                        } else if (value.indexOf("@mipmap") != -1) {
                            value = value.substring(value.indexOf("@mipmap/") + 8);
                            InputStream is = Utils.loadImages(mContext, value);
                            if (is != null) {
                                backgroundDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                            } else {
                                int id = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                                backgroundDrawable = mContext.getDrawable(id);
                            }
                        } else if (value.indexOf("@drawable") != -1) {
                            // A drawable reference is tried as skin XML, then as a skin image,
                            // then as a packaged drawable. Both skin streams are requested before
                            // the choice is made.
                            value = value.substring(value.indexOf("@drawable/") + 10);
                            InputStream isXML = Utils.loadXML(mContext, value);
                            InputStream is = Utils.loadImages(mContext, value);
                            if (isXML != null) {
                                // The nested parse sets BackgroudType to its own root type, so this
                                // selector's type is put back for the rest of the item and document.
                                int type = BackgroudType;
                                backgroundDrawable = getBackgroudXmlDrawable(isXML, view, mContext);
                                BackgroudType = type;
                            } else if (is != null) {
                                backgroundDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                            } else {
                                int id = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                                backgroundDrawable = mContext.getDrawable(id);
                            }
                        }
                    } else {
                        // Boolean.valueOf returns true only for "true", ignoring case. A negative
                        // attribute id tells StateListDrawable that the state must be off, so
                        // state_pressed="false" gives {-state_pressed}.
                        Boolean b = Boolean.valueOf(value);
                        // Each case replaces state with a one-element array, so only the last
                        // state attribute counts. For example, state_enabled="true" followed by
                        // state_pressed="true" leaves {state_pressed}.
                        switch (name) {
                            case "state_activated":
                                state = new int[]{b == true ? android.R.attr.state_activated : -android.R.attr.state_activated};
                                break;
                            case "state_checkable":
                                state = new int[]{b == true ? android.R.attr.state_checkable : -android.R.attr.state_checkable};
                                break;
                            case "state_checked":
                                state = new int[]{b == true ? android.R.attr.state_checked : -android.R.attr.state_checked};
                                break;
                            case "state_enabled":
                                state = new int[]{b == true ? android.R.attr.state_enabled : -android.R.attr.state_enabled};
                                break;
                            case "state_focused":
                                state = new int[]{b == true ? android.R.attr.state_focused : -android.R.attr.state_focused};
                                break;
                            case "state_hovered":
                                state = new int[]{b == true ? android.R.attr.state_hovered : -android.R.attr.state_hovered};
                                break;
                            case "state_pressed":
                                state = new int[]{b == true ? android.R.attr.state_pressed : -android.R.attr.state_pressed};
                                break;
                            case "state_selected":
                                state = new int[]{b == true ? android.R.attr.state_selected : -android.R.attr.state_selected};
                                break;
                            case "state_window_focused":
                                state = new int[]{b == true ? android.R.attr.state_window_focused : -android.R.attr.state_window_focused};
                                break;
                        }
                        // Any attribute other than drawable, recognised or not, marks the item as
                        // having a state.
                        status = false;
                    }
                    break;
                case 2:
                    // Inside a shape, the tag name chooses the role: the root shape tag sets the
                    // form, solid the fill, corners the radii, and stroke the border.
                    if (pullParser.getName().equalsIgnoreCase("shape")) {
                        if (name.equalsIgnoreCase("shape")) {
                            // Values other than these four leave the GradientDrawable at its
                            // default shape.
                            switch (value) {
                                case "line":
                                    ((GradientDrawable) drawable).setShape(GradientDrawable.LINE);
                                    break;
                                case "oval":
                                    ((GradientDrawable) drawable).setShape(GradientDrawable.OVAL);
                                    break;
                                case "ring":
                                    ((GradientDrawable) drawable).setShape(GradientDrawable.RING);
                                    break;
                                case "rectangle":
                                    ((GradientDrawable) drawable).setShape(GradientDrawable.RECTANGLE);
                                    break;
                            }
                        }
                    } else if (pullParser.getName().equalsIgnoreCase("solid")) {
                        if (name.equalsIgnoreCase("color")) {
                            // The fill accepts a "#" literal, a color found first in the skin
                            // stringMap, or a packaged color.
                            if (value.startsWith("#")) {
                                EagLog.e("BackgroudXml加了进来了么", "CCcccccc");
                                ((GradientDrawable) drawable).setColor(Color.parseColor(value));
                            } else if (value.indexOf("@color") != -1) {
                                String color = value.substring(value.indexOf("@color/") + 7);

                                EagLog.e("BackgroudXml加了进来了么t", color + ":::" + SynchronizedLayout.stringMap.get(color));
                                if (SynchronizedLayout.stringMap.containsKey(color)) {
                                    ((GradientDrawable) drawable).setColor(Color.parseColor(SynchronizedLayout.stringMap.get(color)));
                                } else {
                                    ((GradientDrawable) drawable).setColor(mContext.getResources().getColor(mContext.getResources().getIdentifier(color, "color", mContext.getPackageName())));
                                }
                            } else if (value.indexOf("@drawable") != -1) {
                                value = value.substring(value.indexOf("@drawable/") + 10);
                                // A drawable reference is looked up by its drawable name and read
                                // as a ColorStateList, so the fill can change with state.
                                ColorStateList color = mContext.getResources().getColorStateList(mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName()));
                                ((GradientDrawable) drawable).setColor(color);
                            }
                        }
                    } else if (pullParser.getName().equalsIgnoreCase("corners")) {
                        // Example: topLeftRadius followed by radius lets radius overwrite all
                        // eight values; radius followed by topLeftRadius keeps radius everywhere
                        // except the top-left corner.
                        if (name.equalsIgnoreCase("radius")) {
                            ((GradientDrawable) drawable).setCornerRadius((int) Utils.loadPixel(value));
                            iscorners = true;
                            RadiusOneX = (int) Utils.loadPixel(value);
                            RadiusOneY = RadiusOneX;
                            RadiusTwoX = RadiusOneY;
                            RadiusTwoY = RadiusTwoX;
                            RadiusThrX = RadiusTwoY;
                            RadiusThrY = RadiusThrX;
                            RadiusFouX = RadiusThrY;
                            RadiusFouY = RadiusFouX;
                        } else if (name.equalsIgnoreCase("topRightRadius")) {
                            iscorners = true;
                            RadiusTwoX = (int) Utils.loadPixel(value);
                            RadiusTwoY = RadiusTwoX;
                        } else if (name.equalsIgnoreCase("topLeftRadius")) {
                            iscorners = true;
                            RadiusOneX = (int) Utils.loadPixel(value);
                            RadiusOneY = RadiusOneX;
                        } else if (name.equalsIgnoreCase("bottomRightRadius")) {
                            iscorners = true;
                            RadiusFouX = (int) Utils.loadPixel(value);
                            RadiusFouY = RadiusFouX;
                        } else if (name.equalsIgnoreCase("bottomLeftRadius")) {
                            iscorners = true;
                            RadiusThrX = (int) Utils.loadPixel(value);
                            RadiusThrY = RadiusThrX;
                        } else {
                            // Other corners attributes still mark the corners as set, so the radii
                            // array is applied and any corner left unset stays square at 0.
                            iscorners = true;
                        }
                    } else if (pullParser.getName().equalsIgnoreCase("stroke")) {
                        // The width goes through Utils.loadPixel and is truncated to an int; it
                        // stays 0 if the tag has no width.
                        if (name.equalsIgnoreCase("width")) {
                            isStroke = true;
                            strokeWidth = (int) Utils.loadPixel(value);
                        } else if (name.equalsIgnoreCase("color")) {
                            isStroke = true;
                            // strokeStatus picks which variable holds the color. False means
                            // strokeColor holds a "#..." string, true means strokeColorId holds a
                            // packaged or framework resource id.
                            if (value.startsWith("#")) {
                                strokeColor = value;
                                strokeStatus = false;
                            } else if (value.indexOf("@color") != -1) {
                                String color = value.substring(value.indexOf("@color/") + 7);
                                if (SynchronizedLayout.stringMap.containsKey(color)) {
                                    strokeColor = SynchronizedLayout.stringMap.get(color);
                                    strokeStatus = false;
                                } else {
                                    strokeColorId = mContext.getResources().getIdentifier(color, "color", mContext.getPackageName());
                                    strokeStatus = true;
                                }
                            } else if (value.indexOf("@android:color") != -1) {
                                strokeColorId = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "color", "android");
                                strokeStatus = true;
                            }
                        } else {
                            // Any other stroke attribute marks a stroke as present without
                            // changing the width or the color.
                            isStroke = true;
                        }
                    }
            }
        }
        // The collected values are applied once, after every attribute of this tag has been read.
        switch (BackgroudType) {
            case 1:
                // An empty state array matches any state. Because StateListDrawable takes the
                // first match, a default item has to come last in the XML to let the stateful
                // items apply.
                if (status) {
                    state = new int[0];
                }
                ((StateListDrawable) drawable).addState(state, backgroundDrawable);
                break;
            case 2:
                // Set only while reading a corners tag. Fou, the bottom-right corner, goes third
                // in the array. Example: if Utils.loadPixel gives 4 for bottomLeftRadius alone,
                // the array is {0,0,0,0,0,0,4,4}.
                if (iscorners) {
                    EagLog.e("BackgroudXml圆角", "" + RadiusOneX + RadiusOneY + RadiusTwoX + RadiusTwoY + RadiusThrX + RadiusThrY + RadiusFouX + RadiusFouY);
                    // 顺序：左上、右上、右下、左下
                    ((GradientDrawable) drawable).setCornerRadii(new float[]{RadiusOneX, RadiusOneY, RadiusTwoX, RadiusTwoY, RadiusFouX, RadiusFouY, RadiusThrX, RadiusThrY});
                }
                // Set only while reading a stroke tag. A stroke with a width and no color is drawn
                // transparent; a stroke with a color and no width has width 0.
                if (isStroke) {
                    if (strokeStatus) {
                        ((GradientDrawable) drawable).setStroke(strokeWidth, mContext.getResources().getColor(strokeColorId));
                    } else {
                        EagLog.e("BackgroudXmlcccccc", strokeColor);
                        ((GradientDrawable) drawable).setStroke(strokeWidth, Color.parseColor(strokeColor));
                    }

                }
                break;
        }
        EagLog.e("BackgroudXml id",view.getId()+"::");
    }
}
