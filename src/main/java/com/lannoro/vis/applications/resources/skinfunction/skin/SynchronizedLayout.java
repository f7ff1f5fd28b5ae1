/*
 * Rewrites the layout parameters, padding and per-view attributes of an already inflated view tree
 * from a layout XML, and can move views into the container that the XML nests them under.
 * loadDataFile picks the source: the app's compiled layout when no skin name is set, otherwise a
 * skin stream, in which case getViewId first indexes the tree's descendants by id entry name into
 * the shared maps. Both loadData overloads walk the start tags, and each element's attributes
 * reach synchronizedStyle, which finds the view by id, replaces its LayoutParams through one of
 * the synchronized*Layout methods and passes the attributes to SynchronizedView. In the skin path,
 * LinearLayout and RelativeLayout elements go to the two parser methods, which consume their
 * subtree, record their direct children and reparent the matching views through the maps.
 * loadDataColor separately fills stringMap from a color XML.
 */
package com.lannoro.vis.applications.resources.skinfunction.skin;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;
import com.lannoro.vis.applications.resources.skinfunction.utils.LocalDisplay;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.utils.EagLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reapplies layout attributes from a skin XML onto an already inflated view tree and can move
 * views between containers. All state is static and shared, and each loadDataFile call resets the
 * id maps, so interleaved calls for different screens would see each other's entries.
 */
public class SynchronizedLayout {
    /**
     * key是颜色名称 值是对应的颜色值
     */
    public static Map<String, String> stringMap = new TreeMap<String, String>();
    /**
     * key是布局的id 值是对应id的值
     */
    public static Map<String, Integer> viewIdMap = new TreeMap<String, Integer>();
    /**
     * key是布局的id 值是对应的控件
     */
    public static Map<String, View> viewIdNameMap = new TreeMap<String, View>();

    public static Map<String, Integer> xmlIdMap = new TreeMap<>();
    private static boolean DataColorOk = false;

    /**
     * Collects every descendant of mCurrentView, but not the root itself, and indexes each one
     * that has an id by its resource entry name in viewIdMap and viewIdNameMap. Example: a child
     * whose full resource name is pkg:id/title is stored under the key title. When two views share
     * an entry name, the later one in traversal order overwrites the earlier one in both maps.
     */
    private static void getViewId(Context mContext, View mCurrentView) {
        List<View> mList = getAllChildViews(mCurrentView);
        EagLog.e("当前view遍历", "" + mList.size());
        for (int i = 0; i < mList.size(); i++) {
            // Views without an id (View.NO_ID) cannot be looked up by name, so they are left out
            // of both maps.
            if (mList.get(i).getId() != View.NO_ID) {
                int id = mList.get(i).getId();
                // getResourceName throws Resources.NotFoundException for an id that is not a
                // resource, such as one created at run time. That exception ends the whole
                // loadDataFile call in its catch, before any XML is parsed.
                String name = mContext.getResources().getResourceName(id);
                // Framework ids, whose full names contain android:id, are skipped. Only this
                // package's ids can therefore be matched against skin XML names.
                if (!name.contains("android:id")) {
                    viewIdMap.put(mContext.getResources().getResourceEntryName(id), id);
                    viewIdNameMap.put(mContext.getResources().getResourceEntryName(id), mList.get(i));
                }
            }
        }
        EagLog.e("当前view遍历", "" + viewIdMap.size());
        EagLog.e("当前view遍历", JsonOwnUtil.toJsonString(viewIdMap));
    }


    /**
     * 获取所有的视图
     *
     * @param view
     * @return
     */
    private static List<View> getAllChildViews(View view) {
        // Returns the descendants depth first in pre-order, with each child before its own
        // children, and leaves out the start view. Example: a root R holding group A, which has
        // child A1, and then view B gives [A, A1, B]. A view that is not a ViewGroup yields an
        // empty list, and so does a group with no children.
        List<View> allChildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                final View viewChild = vp.getChildAt(i);
                allChildren.add(viewChild);
                // The recursive result is appended right after the child, which keeps pre-order.
                // getViewId depends on this order when names repeat, because later entries
                // overwrite earlier ones.
                allChildren.addAll(getAllChildViews(viewChild));
            }
        }
        return allChildren;
    }

    /**
     * 加载完再对控件移动
     *
     * @param layoutName 文件名
     * @param view       view的根视图
     */
    public static void loadDataFile(String layoutName, View view, Context mContext) {

        // Both id maps are cleared before any check, so an empty name or a disabled skin still
        // leaves them empty. stringMap keeps the skin's colors from loadDataColor for the views.
        viewIdMap.clear();
        viewIdNameMap.clear();
        if (TextUtils.isEmpty(layoutName))
            return;

        try {
            // This is set before the skin checks, so a call that stops early because skin is off
            // still leaves this context in Utils.
            Utils.mContext = mContext;
            EagLog.e("切换皮肤", "44444444444" + layoutName);
            // With skin switched off nothing else happens: the maps stay cleared and no view is
            // touched.
            if (SkinInit.getInstance().IsOpenSkin()) {
                if (TextUtils.isEmpty(SkinInit.getInstance().getNowSkinName())) {
                    // getIdentifier returns 0 for an unknown layout name, and getLayout then
                    // throws Resources.NotFoundException, which the catch below absorbs. This
                    // branch never calls getViewId, so the id maps stay empty and no view can be
                    // moved. Only per-view styling through findViewById takes place.
                    XmlResourceParser xml = mContext.getResources().getLayout(mContext.getResources().getIdentifier(layoutName, "layout", mContext.getPackageName()));
                    if (xml != null) {
                        // Passing true tells synchronizedStyle to translate compiled attribute
                        // values back into the text form that the synchronized*Layout methods
                        // parse. In compiled XML, references appear as resource ids and sizes as
                        // numeric codes.
                        loadData(xml, view, mContext, true);//传true切换
                    }
                } else {
                    EagLog.e("切换皮肤", "44444444446" + layoutName + " " + Constants.skinName);
                    // A null stream means the current skin has no file for this layout name.
                    InputStream inputStream = SkinInit.getInstance().getSkinInputStream(mContext, layoutName);
                    // No skin file for this layout: return with the id maps already cleared.
                    if (inputStream == null) {
                        return;
                    }
                    // LocalDisplay.init runs before any parsing, because the layout methods call
                    // LocalDisplay.dp2px for layout_marginStart and layout_marginEnd.
                    LocalDisplay.init(mContext);
                    // The maps must be filled before loadData, because the two parser methods find
                    // containers and children only through viewIdNameMap and viewIdMap. If this
                    // step were skipped, every move would find nothing and change no view.
                    getViewId(mContext, view);
                    loadData(inputStream, view, mContext);
                }
            }
        } catch (Exception e) {
            // Any runtime exception from parsing lands here and stops the rest of this layout.
            // Examples are a NumberFormatException from a bad weight or dp value, or a
            // ClassCastException from a container id that names a non-group view. Changes already
            // applied to views remain in place.
            e.printStackTrace();
            EagLog.e("切换皮肤", "44444444447" + layoutName);
        }


    }


    /**
     * 解析xml
     * 用于切换皮肤是系统的xml
     *
     * @param parser      xmlParser
     * @param mCurrentView 对应的view
     */
    public static void loadData(XmlPullParser parser, View mCurrentView, Context mContext, boolean isSystem) {
        try {
            // The loop starts at the parser's current event, so a fresh XmlResourceParser begins
            // at START_DOCUMENT and visits every start tag once, the root included.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        int mCount = parser.getAttributeCount();
                        EagLog.e("皮肤loadData()", parser.getName() + ":" + parser.getNamespace());

                        if (mCount > 0) {
                            // xmlList is null here, so nothing is recorded and this loop moves no
                            // view. depth is the element's own depth and matters only for
                            // recording.
                            synchronizedStyle(mCount, parser, mCurrentView, mContext, isSystem, null, parser.getDepth());
                        }

                        EagLog.e("皮肤loadData()", parser.getName() + ":" + parser.getNamespace());

                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException | XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析xml
     * 用于切换皮肤是自定义的xml布局
     *
     * @param inputStream xmlParser
     * @param parentView  对应的view
     */
    public static void loadData(InputStream inputStream, View parentView, Context mContext) {
        try {
            // Each call gets a new parser, so nested loadDataFile calls triggered by includes
            // parse their own streams with their own parsers.
            XmlPullParser parser = Xml.newPullParser();   //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inputStream, "utf-8");               //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        int mCount = parser.getAttributeCount();
                        String labelName = parser.getName();
                        // Container elements are handed off to the parser methods. Each of those
                        // reads on to the container's own END_TAG, so the next() below resumes
                        // after the whole container, and its nested elements are not visited a
                        // second time by this loop.
                        switch (labelName) {
                            case "RelativeLayout":
                                parserRelativeLayoutInfo(mCount, parser, parentView, mContext, false);
                                break;
                            case "LinearLayout":
                                parserLinearLayoutInfo(mCount, parser, parentView, mContext, false);
                                break;
                            default:
                                // Any other element is styled on its own. Passing null means it is
                                // never recorded for moving, even when it holds children.
                                synchronizedStyle(mCount, parser, parentView, mContext, false, null, parser.getDepth());
                                break;
                        }
                        break;
                    // End tags are only logged, and nothing else in this loop depends on them.
                    case XmlPullParser.END_TAG:
                        EagLog.e("皮肤loadData()1", parser.getName() + ":" + parser.getDepth() + ":");
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException | XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * xml解析LinearLayout 里面的子view 根控件是线性布局
     *
     * @param mCount       属性数量
     * @param xmlParser    xmlParser对象
     * @param mCurrentView 当前LinearLayout最上面的view
     */
    private static void parserLinearLayoutInfo(int mCount, XmlPullParser xmlParser, View mCurrentView, Context mContext, boolean isSystem) throws XmlPullParserException, IOException {
        // Handles a LinearLayout element and every element inside it. It styles the container,
        // walks its subtree, records the direct children in childList, and then rearranges the
        // views those entries name under the view that carries the container element's id. It must
        // be entered with the parser on the container's START_TAG, and it returns with the parser
        // on that container's END_TAG.
        int valueCount = xmlParser.getAttributeCount();
        List<IdNameEntry> listParent = new ArrayList<>();
        List<IdNameEntry> childList = new ArrayList<>();
        // mDepth is the container's depth. It bounds the loop below and decides which descendants
        // count as direct children.
        int mDepth = xmlParser.getDepth();
        EagLog.e("皮肤替换第一步", xmlParser.getName());
        // For the container itself, now equals depth, so synchronizedStyle always adds exactly one
        // entry to listParent. That is why listParent.get(0) below cannot fail.
        synchronizedStyle(xmlParser.getAttributeCount(), xmlParser, mCurrentView, mContext, false, listParent, mDepth);
        EagLog.e("皮肤替换第2步", listParent.get(0).getIdName());
        while (true) {
            int type = xmlParser.next();
            // getDepth on an END_TAG equals the depth of the matching start tag, so the loop ends
            // at the container's own close. Example: with the container at depth 2, a TextView
            // that opens and closes at depth 3 is passed over, and the END_TAG at depth 2 breaks
            // the loop.
            if (type == XmlPullParser.END_DOCUMENT || (xmlParser.getDepth() <= mDepth && type == XmlPullParser.END_TAG)) {
                break;
            }

            // Text and the end tags of nested elements carry nothing to apply.
            if (type == XmlPullParser.TEXT || type == XmlPullParser.END_TAG)
                continue;
            else if (type == XmlPullParser.START_TAG) {
                //开始解析自己的元素节点
                EagLog.e("皮肤include开始mmmmmmmmmmmmmmmm", xmlParser.getName());

                switch (xmlParser.getName()) {
                    case "LinearLayout":
                        List<Entry> linearEntries = new ArrayList<>();
                        String linearIdName = "";

                        // The attributes of a nested LinearLayout are copied into an entry for the
                        // move step, and its id becomes the entry's key.
                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            String name = xmlParser.getAttributeName(i);
                            String value = xmlParser.getAttributeValue(i);

                            if (isSystem) {
                                if (value.startsWith("@")) {
                                    value = mContext.getResources().getResourceEntryName(Integer.parseInt(value.replaceAll("@", "")));
                                }
                                switch (name) {
                                    case "layout_width":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        break;
                                    case "layout_height":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        // layout_height 继续按资源名查找
                                    case "background":
                                        int resId = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                                        if (resId > 0) {
                                            value = "@color/" + value;
                                        } else {
                                            resId = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                                            if (resId > 0) {
                                                value = "@drawable/" + value;
                                            } else {
                                                resId = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                                                if (resId > 0) {
                                                    value = "@mipmap/" + value;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                            if (hasInclude) {
                                EagLog.e("皮肤include开始", name + "::::" + value);
                            }
                            if (name.equalsIgnoreCase("id")) {
                                // Only the part after the first slash is kept: @+id/btn_ok becomes
                                // btn_ok.
                                linearIdName = value.substring(value.indexOf("/") + 1, value.length());
                                EagLog.e("皮肤当前控件得 id", linearIdName);

                            } else if (name.equalsIgnoreCase("layout")) {
                                EagLog.e("皮肤include", "进来了被");

                                hasInclude = true;

                                // loadDataFile parses the included layout immediately. If the
                                // included name has no skin file, that call returns with the
                                // shared maps empty, and the move step later in this method then
                                // finds no views.
                                loadDataFile(value.substring(value.indexOf("@layout/") + 8), mCurrentView, mContext);
                            } else {
                                linearEntries.add(new Entry(name, value));
                            }
                        }
                        // The nested container is recorded here without the depth test that the
                        // default branch uses. Any LinearLayout or RelativeLayout that this loop
                        // reaches is therefore a candidate for moving.
                        childList.add(new IdNameEntry(linearIdName, linearEntries));
                        // The parser still sits on the nested START_TAG. The recursive call
                        // therefore styles that container again through synchronizedStyle, records
                        // it as its own parent, handles its children and returns at its END_TAG.
                        // The entry just added lets this level move the nested container itself.
                        parserLinearLayoutInfo(valueCount, xmlParser, mCurrentView, mContext, false);
                        break;
                    case "RelativeLayout":
                        List<Entry> relativeEntries = new ArrayList<>();
                        String relativeIdName = "";

                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            String name = xmlParser.getAttributeName(i);
                            String value = xmlParser.getAttributeValue(i);

                            if (isSystem) {
                                if (value.startsWith("@")) {
                                    value = mContext.getResources().getResourceEntryName(Integer.parseInt(value.replaceAll("@", "")));
                                }
                                switch (name) {
                                    case "layout_width":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        break;
                                    case "layout_height":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        // layout_height 继续按资源名查找
                                    case "background":
                                        int resId = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                                        if (resId > 0) {
                                            value = "@color/" + value;
                                        } else {
                                            resId = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                                            if (resId > 0) {
                                                value = "@drawable/" + value;
                                            } else {
                                                resId = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                                                if (resId > 0) {
                                                    value = "@mipmap/" + value;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                            if (hasInclude) {
                                EagLog.e("皮肤include开始", name + "::::" + value);
                            }
                            if (name.equalsIgnoreCase("id")) {
                                relativeIdName = value.substring(value.indexOf("/") + 1, value.length());
                                EagLog.e("皮肤当前控件得 id", relativeIdName);

                            } else if (name.equalsIgnoreCase("layout")) {
                                EagLog.e("皮肤include", "进来了被");

                                hasInclude = true;

                                loadDataFile(value.substring(value.indexOf("@layout/") + 8), mCurrentView, mContext);
                            } else {
                                relativeEntries.add(new Entry(name, value));
                            }
                        }
                        childList.add(new IdNameEntry(relativeIdName, relativeEntries));
                        parserRelativeLayoutInfo(valueCount, xmlParser, mCurrentView, mContext, false);
                        break;
                    default:
                        // Other elements are styled, but they are recorded only when they are
                        // direct children one level below mDepth. Deeper elements are styled and
                        // not recorded.
                        synchronizedStyle(xmlParser.getAttributeCount(), xmlParser, mCurrentView, mContext, false, childList, mDepth);
                        break;
                }
                EagLog.e("皮肤loadData()LinearLayout12", "6666666");

            }
        }
        EagLog.e("皮肤替换第3步", childList.size() + listParent.get(0).getIdName());
        // listParent is never empty here, so the move step runs only when the container had at
        // least one recorded child.
        if (listParent.size() > 0 && childList.size() > 0) {
            ViewGroup mFather = null;
            // A container element without an id, or whose id is not in the tree, leaves mFather
            // null, and then none of its children is moved.
            if (!TextUtils.isEmpty(listParent.get(0).getIdName())) {
                // The cast throws ClassCastException when the id names a view that is not a
                // ViewGroup. That exception reaches the catch in loadDataFile.
                mFather = (ViewGroup) viewIdNameMap.get(listParent.get(0).getIdName());
                EagLog.e("更改位置", listParent.size() + "原本的" + (mFather == null ? 0 : mFather.getChildCount()) + "::xml" + childList.size());
                EagLog.e("更改位置", listParent.get(0).getIdName());
            }

            // Children are processed in XML order, and each one that is moved is appended at the
            // end of mFather. Example: mFather holds B, C, A and the XML lists A then C. A is
            // moved to the end, then C, which leaves B, A, C.
            for (int i = 0; i < childList.size(); i++) {
                EagLog.e("皮肤替换第3步挂了，实在哪里1", childList.size() + listParent.get(0).getIdName() + childList.get(i).getIdName());

                EagLog.e("更改位置11", childList.get(i).getIdName());
                // The looked-up id is only logged. The views themselves come from viewIdNameMap by
                // name.
                int id = mContext.getResources().getIdentifier(childList.get(i).getIdName(), "id", mContext.getPackageName());
                EagLog.e("更改位置18", "" + id);
                // Entries without an id, or whose id no indexed view carries, find nothing and are
                // skipped.
                View mChild = viewIdNameMap.get(childList.get(i).getIdName());
                if (mChild != null) {
                    ViewGroup mContainer = (ViewGroup) mChild.getParent();
                    EagLog.e("更改位置17", childList.get(i).getIdName());
                    if (mContainer != null) {

                        EagLog.e("更改位置13", "cccc：：：" + mContainer.getId());


                        // The child's current parent must itself be an indexed view. A parent
                        // without an id, or the root passed to loadDataFile, which getViewId never
                        // indexes, leaves the child where it is.
                        if (viewIdMap.containsValue(mContainer.getId())) {
                            // getKey turns the parent's numeric id back into its entry name so it
                            // can be compared with the container element's id.
                            String mContainId = getKey(viewIdMap, mContainer.getId());
                            EagLog.e("更改位置13", mContainId + ":::" + listParent.get(0).getIdName());
                            EagLog.e("更改位置20", "现在的线性布局id是：" + listParent.get(0).getIdName() + "线性布局的子类id是" + childList.get(i).getIdName() + "原子布局id对应的父类是：" + mContainId);
                            if (mFather != null) {
                                // When the view is already inside the target, removing and
                                // re-adding keeps its LayoutParams and only places it at the end
                                // of mFather.
                                if (mContainId.equals(listParent.get(0).getIdName())) {
                                    mFather.removeView(mChild);
                                    mFather.addView(mChild);
                                } else {
                                    // When moving across containers, the view must leave its old
                                    // parent first, because ViewGroup.addView throws
                                    // IllegalStateException for a child that still has a parent.
                                    mContainer.removeView(mChild);
                                    ViewGroup.LayoutParams layoutParams = mChild.getLayoutParams();
                                    String xmlRelative = "";
                                    String rootRelative = "";
                                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                                        xmlRelative = "RelativeLayout";
                                    } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                                        xmlRelative = "LinearLayout";
                                    }
                                    if (mFather instanceof RelativeLayout) {
                                        rootRelative = "RelativeLayout";
                                    } else if (mFather instanceof LinearLayout) {
                                        rootRelative = "LinearLayout";
                                    }
                                    // xmlRelative describes the view's current params and
                                    // rootRelative describes the target's class. An equal pair,
                                    // including the case where both are empty, adds the view with
                                    // its params unchanged. Example: a view with
                                    // LinearLayout.LayoutParams moving into a LinearLayout keeps
                                    // its width, weight and margins.
                                    if (xmlRelative.equals(rootRelative)) {
                                        mFather.addView(mChild);
                                    } else {
                                        EagLog.e("到底属于哪个呀3333", ":::" + rootRelative);
                                        // Otherwise, params of the target's kind are built from
                                        // the child's skin attributes before the view is added.
                                        // When the target is neither kind, rootRelative is empty
                                        // and the view is added with its old params.
                                        switch (rootRelative) {
                                            case "":
                                                break;
                                            case "LinearLayout":
                                                synchronizedLinearLayout(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), childList.get(i).getList(), mChild, mContext);
                                                break;
                                            case "RelativeLayout":
                                                synchronizedRelativeLayout(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), childList.get(i).getList(), mChild, mContext);
                                                break;
                                        }
                                        mFather.addView(mChild);

                                    }

                                    EagLog.e("更改位置19", "bbbbbb" + childList.get(i).getIdName());
                                }
                            }

                        } else {
                            EagLog.e("皮肤替换第3步挂了，实在哪里2", childList.size() + listParent.get(0).getIdName() + childList.get(i).getIdName());

                            EagLog.e("更改位置20", "Map里没有这个id,不在一个容器里，且容器没有id");
                        }
                    } else {
                        EagLog.e("更改位置15", childList.get(i).getIdName());
                    }
                } else {
                    EagLog.e("更改位置16", childList.get(i).getIdName());
                }
                EagLog.e("更改位置14", childList.get(i).getIdName());
            }
        }
        EagLog.e("皮肤替换第5步", childList.size() + listParent.get(0).getIdName());
    }

    /**
     * xml解析RelativeLayout 里面的子view 根控件是相对布局
     *
     * @param mCount       属性数量
     * @param xmlParser    xmlParser对象
     * @param mCurrentView 当前RelativeLayout最上面的view
     */
    private static void parserRelativeLayoutInfo(int mCount, XmlPullParser xmlParser, View mCurrentView, Context mContext, boolean isSystem) throws XmlPullParserException, IOException {
        // Counterpart of the LinearLayout method for a RelativeLayout element. It has the same
        // rules for where the parser is on entry and exit, the same depth-based recording and the
        // same move step. A nested RelativeLayout is recorded with an empty id, which matches no
        // view in the maps, so it is restyled but not moved from here.
        int valueCount = xmlParser.getAttributeCount();
        List<IdNameEntry> listParent = new ArrayList<>();
        List<IdNameEntry> childList = new ArrayList<>();
        int mDepth = xmlParser.getDepth();
        // As in the LinearLayout method, this call adds exactly one entry to listParent, the one
        // for this container.
        synchronizedStyle(xmlParser.getAttributeCount(), xmlParser, mCurrentView, mContext, false, listParent, mDepth);
        while (true) {

            int type = xmlParser.next();
            if (type == XmlPullParser.END_DOCUMENT || (xmlParser.getDepth() <= mDepth && type == XmlPullParser.END_TAG)) {
                break;
            }

            if (type == XmlPullParser.TEXT || type == XmlPullParser.END_TAG)
                continue;
            else if (type == XmlPullParser.START_TAG) {
                //开始解析自己的元素节点
                switch (xmlParser.getName()) {
                    case "RelativeLayout":
                        List<Entry> relativeEntries = new ArrayList<>();

                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            String name = xmlParser.getAttributeName(i);
                            String value = xmlParser.getAttributeValue(i);

                            if (isSystem) {
                                if (value.startsWith("@")) {
                                    value = mContext.getResources().getResourceEntryName(Integer.parseInt(value.replaceAll("@", "")));
                                }
                                switch (name) {
                                    case "layout_width":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        break;
                                    case "layout_height":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        // layout_height 继续按资源名查找
                                    case "background":
                                        int resId = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                                        if (resId > 0) {
                                            value = "@color/" + value;
                                        } else {
                                            resId = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                                            if (resId > 0) {
                                                value = "@drawable/" + value;
                                            } else {
                                                resId = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                                                if (resId > 0) {
                                                    value = "@mipmap/" + value;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                            if (hasInclude) {
                                EagLog.e("皮肤include开始", name + "::::" + value);
                            }
                            if (name.equalsIgnoreCase("id")) {
                                // Here the id is read only for the log. The entry added below is
                                // keyed by an empty string.
                                EagLog.e("皮肤当前控件得 id", value.substring(value.indexOf("/") + 1, value.length()));
                            } else if (name.equalsIgnoreCase("layout")) {
                                EagLog.e("皮肤include", "进来了被");

                                hasInclude = true;

                                loadDataFile(value.substring(value.indexOf("@layout/") + 8), mCurrentView, mContext);
                            } else {
                                relativeEntries.add(new Entry(name, value));
                            }
                        }
                        childList.add(new IdNameEntry("", relativeEntries));
                        parserRelativeLayoutInfo(valueCount, xmlParser, mCurrentView, mContext, false);
                        // After the recursive call, the parser is on the nested container's
                        // END_TAG, where XmlPullParser.getAttributeCount returns -1. No attribute
                        // is read. When that container is a direct child, an entry with an empty
                        // id and no attributes is added to childList, and that entry matches no
                        // view.
                        synchronizedStyle(xmlParser.getAttributeCount(), xmlParser, mCurrentView, mContext, false, childList, mDepth);
                        break;
                    case "LinearLayout":
                        List<Entry> linearEntries = new ArrayList<>();
                        String linearIdName = "";

                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            String name = xmlParser.getAttributeName(i);
                            String value = xmlParser.getAttributeValue(i);

                            if (isSystem) {
                                if (value.startsWith("@")) {
                                    value = mContext.getResources().getResourceEntryName(Integer.parseInt(value.replaceAll("@", "")));
                                }
                                switch (name) {
                                    case "layout_width":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        break;
                                    case "layout_height":
                                        switch (value) {
                                            case "-2":
                                                value = "wrap_content";
                                                break;
                                            case "-1":
                                                value = "match_parent";
                                                break;
                                        }
                                        // layout_height 继续按资源名查找
                                    case "background":
                                        int resId = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                                        if (resId > 0) {
                                            value = "@color/" + value;
                                        } else {
                                            resId = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                                            if (resId > 0) {
                                                value = "@drawable/" + value;
                                            } else {
                                                resId = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                                                if (resId > 0) {
                                                    value = "@mipmap/" + value;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                            if (hasInclude) {
                                EagLog.e("皮肤include开始", name + "::::" + value);
                            }
                            if (name.equalsIgnoreCase("id")) {
                                linearIdName = value.substring(value.indexOf("/") + 1, value.length());
                                EagLog.e("皮肤当前控件得 id", linearIdName);
                            } else if (name.equalsIgnoreCase("layout")) {
                                EagLog.e("皮肤include", "进来了被");

                                hasInclude = true;

                                loadDataFile(value.substring(value.indexOf("@layout/") + 8), mCurrentView, mContext);
                            } else {
                                linearEntries.add(new Entry(name, value));
                            }
                        }
                        // A nested LinearLayout keeps its id as the entry key, so, unlike a nested
                        // RelativeLayout, it can be moved into this container.
                        childList.add(new IdNameEntry(linearIdName, linearEntries));
                        parserLinearLayoutInfo(valueCount, xmlParser, mCurrentView, mContext, false);
                        break;
                    default:
                        synchronizedStyle(xmlParser.getAttributeCount(), xmlParser, mCurrentView, mContext, false, childList, mDepth);
                        break;
                }
                EagLog.e("皮肤loadData()LinearLayout12", "6666666");

            }
        }
        if (listParent.size() > 0 && childList.size() > 0) {
            // No emptiness check on the id is needed here. An empty or unknown name gets null from
            // the map, and the return below then ends the method.
            ViewGroup mFather = (ViewGroup) viewIdNameMap.get(listParent.get(0).getIdName());
            // A container element without an id, or whose id is not in the tree, has no view to
            // move its children into.
            if (mFather == null) return;
            EagLog.e("更改位置RelativeLayout", listParent.size() + "原本的" + mFather.getChildCount() + "::xml" + childList.size());
            EagLog.e("更改位置RelativeLayout9999", listParent.get(0).getIdName());

            // Each recorded child is appended to mFather in XML order, in the same way as in the
            // LinearLayout method.
            for (int i = 0; i < childList.size(); i++) {
                EagLog.e("更改位置RelativeLayout11", childList.get(i).getIdName());
                int id = mContext.getResources().getIdentifier(childList.get(i).getIdName(), "id", mContext.getPackageName());
                EagLog.e("更改位置RelativeLayout18", "" + id);
                View mChild = viewIdNameMap.get(childList.get(i).getIdName());

                if (mChild != null) {
                    ViewGroup mContainer = (ViewGroup) mChild.getParent();
                    EagLog.e("更改位置RelativeLayout17", childList.get(i).getIdName());
                    if (mContainer != null) {

                        EagLog.e("更改位置RelativeLayout13", "cccc：：：" + mContainer.getId());

                        // A parent that carries no indexed id, including the root of the tree,
                        // leaves the child in place.
                        if (viewIdMap.containsValue(mContainer.getId())) {
                            String mContainId = getKey(viewIdMap, mContainer.getId());
                            EagLog.e("更改位置RelativeLayout13", mContainId + ":::" + listParent.get(0).getIdName());
                            EagLog.e("更改位置RelativeLayout20", "现在的线性布局id是：" + listParent.get(0).getIdName() + "线性布局的子类id是" + childList.get(i).getIdName() + "原子布局id对应的父类是：" + mContainId);

                            // When the parent is the container element's own view, removing and
                            // adding only reorders the child.
                            if (mContainId.equals(listParent.get(0).getIdName())) {
                                mFather.removeView(mChild);
                                mFather.addView(mChild);
                            } else {

                                // The child is detached from its old parent before any params are
                                // built, because addView throws IllegalStateException for a view
                                // that still has a parent.
                                mContainer.removeView(mChild);
                                ViewGroup.LayoutParams layoutParams = mChild.getLayoutParams();
                                String xmlRelative = "";
                                String rootRelative = "";
                                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                                    xmlRelative = "RelativeLayout";
                                } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                                    xmlRelative = "LinearLayout";
                                }
                                if (mFather instanceof RelativeLayout) {
                                    rootRelative = "RelativeLayout";
                                } else if (mFather instanceof LinearLayout) {
                                    rootRelative = "LinearLayout";
                                }
                                EagLog.e("到底属于哪个呀", childList.get(i).getIdName());
                                EagLog.e("到底属于哪个呀", xmlRelative + ":::" + rootRelative);

                                // Equal kinds, including the case where neither side is Relative
                                // or Linear, keep the child's existing params.
                                if (xmlRelative.equals(rootRelative)) {
                                    mFather.addView(mChild);
                                } else {
                                    EagLog.e("到底属于哪个呀3333", ":::" + rootRelative);
                                    // For different kinds, the view gets fresh WRAP_CONTENT params
                                    // of the target's kind, filled from its skin attributes, so
                                    // any value the skin does not list is reset. An empty
                                    // rootRelative skips this and adds the view with its old
                                    // params.
                                    switch (rootRelative) {
                                        case "":
                                            break;
                                        case "LinearLayout":
                                            EagLog.e("到底属于哪个呀333322222", ":::" + rootRelative);
                                            synchronizedLinearLayout(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), childList.get(i).getList(), mChild, mContext);
                                            break;
                                        case "RelativeLayout":
                                            synchronizedRelativeLayout(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), childList.get(i).getList(), mChild, mContext);
                                            EagLog.e("到底属于哪个呀3333111111", ":::" + rootRelative);

                                            break;
                                    }
                                    mFather.addView(mChild);
                                }
                                EagLog.e("更改位置RelativeLayout19reeeeee", "bbbbbb" + childList.get(i).getIdName());
                            }

                        } else {
                            EagLog.e("更改位置RelativeLayout20", "Map里没有这个id,不在一个容器里，且容器没有id");
                        }

                    } else {
                        EagLog.e("更改位置RelativeLayout15", childList.get(i).getIdName());
                    }
                } else {
                    EagLog.e("更改位置RelativeLayout16", childList.get(i).getIdName());
                }
                EagLog.e("更改位置RelativeLayout14", childList.get(i).getIdName());
            }
        }
    }

    /**
     * Searches linearly for an entry whose value equals viewId. Because the loop does not stop
     * early, the last match in TreeMap key order wins, and an empty string comes back when nothing
     * matches. Example: for {list=7, title=9}, 9 gives title and 4 gives an empty string.
     */
    private static String getKey(Map<String, Integer> map, int viewId) {
        String key = "";
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (viewId == entry.getValue()) {
                key = entry.getKey();
            }
        }
        return key;
    }


    /**
     * 加载并设置应用颜色
     *
     * @param inputStreamColor 颜色设置的InputStream
     */
    public static void loadDataColor(InputStream inputStreamColor, Context mContext) {
        // The map is cleared before parsing, so colors from an earlier call never survive. A
        // stream that fails part way leaves only the colors read before the failure.
        stringMap.clear();
        try {
            XmlPullParser parser = Xml.newPullParser();   //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inputStreamColor, "utf-8");               //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Every start tag that has attributes is treated as one color, whatever
                        // its tag name. Elements without attributes are passed over.
                        int mCount = parser.getAttributeCount();
                        if (mCount > 0) {
                            ColorStyle(mCount, parser, mContext);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException | XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * xml中color解析
     *
     * @param mCount    属性数量
     * @param xmlParser xmlParser对象
     */
    private static void ColorStyle(int mCount, XmlPullParser xmlParser, Context mContext) {
        // Stores one stringMap entry per attribute. The key is the attribute's value, not its
        // name, and the value is the element's text. Example: <color
        // name="title_bg">#FFFFFF</color> stores title_bg mapped to #FFFFFF.
        String xmlName;
        String value;
        for (int i = 0; i < mCount; i++) {
            //解析color 属性
            xmlName = xmlParser.getAttributeValue(i);

            // nextText moves the parser to the element's END_TAG, so it succeeds only for the
            // first attribute. For a second attribute the parser is no longer on a START_TAG,
            // nextText throws XmlPullParserException, and that key maps to an empty string.
            // Because the parser is left on END_TAG, the next() in loadDataColor then moves past
            // the element.
            try {
                //通过nextText()方法得到下一个文本结点的值，值的类型为String
                value = xmlParser.nextText();
            } catch (IOException e) {
                e.printStackTrace();
                value = "";
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                value = "";
            }

            EagLog.e("BackgroudXml颜色", xmlName + ":::" + value);
            // A repeated key replaces the earlier value.
            stringMap.put(xmlName, value);
        }
    }


    /**
     * Set by the first include handled and not reset anywhere in this class. It only switches on
     * extra logging of attributes.
     */
    private static boolean hasInclude = false;

    /**
     * Applies one element's attributes to the view that carries the same id under mCurrentView,
     * and records them when xmlList is given. It reads the parser's current START_TAG without
     * advancing it, except that an include attribute starts a nested parse of another stream.
     * depth is the depth of the container that owns xmlList.
     */
    public static void synchronizedStyle(int attrCount, XmlPullParser xmlParser, View mCurrentView, Context mContext, boolean isSystem, List<IdNameEntry> xmlList, int depth) {
        List<Entry> list = new ArrayList<>();
        // now minus depth gives the element's level relative to that container: 0 for the
        // container itself and 1 for a direct child.
        int now = xmlParser.getDepth();
        String mIdRelative = "";

        for (int i = 0; i < attrCount; i++) {
            String name = xmlParser.getAttributeName(i);
            String value = xmlParser.getAttributeValue(i);
            if (isSystem) {
                // A compiled reference is @ followed by a decimal resource id, and it is replaced
                // by the bare entry name. Integer.parseInt throws NumberFormatException when the
                // text after @ is not a plain number.
                if (value.startsWith("@")) {
                    value = mContext.getResources().getResourceEntryName(Integer.parseInt(value.replaceAll("@", "")));
                }
                switch (name) {
                    case "layout_width":
                        // -2 and -1 are the values of ViewGroup.LayoutParams.WRAP_CONTENT and
                        // MATCH_PARENT. Other sizes stay as the parser returns them.
                        switch (value) {
                            case "-2":
                                value = "wrap_content";
                                break;
                            case "-1":
                                value = "match_parent";
                                break;
                        }
                        break;
                    case "layout_height":
                        switch (value) {
                            case "-2":
                                value = "wrap_content";
                                break;
                            case "-1":
                                value = "match_parent";
                                break;
                        }
                        // layout_height 继续按资源名查找
                    case "background":
                        // The bare name is tried as a color, then as a drawable, then as a mipmap,
                        // and the first type with a resource of that name sets the prefix.
                        // Example: bg_main, which exists only as a drawable, becomes
                        // @drawable/bg_main. A name that matches none of the three stays bare.
                        int resId = mContext.getResources().getIdentifier(value, "color", mContext.getPackageName());
                        if (resId > 0) {
                            value = "@color/" + value;
                        } else {
                            resId = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
                            if (resId > 0) {
                                value = "@drawable/" + value;
                            } else {
                                resId = mContext.getResources().getIdentifier(value, "mipmap", mContext.getPackageName());
                                if (resId > 0) {
                                    value = "@mipmap/" + value;
                                }
                            }
                        }
                        break;
                }
            }

            EagLog.e("更改位置皮肤include开始", name + "::::" + value + ":::" + xmlParser.getName() + ":::" + now + "?" + depth);

            if (hasInclude) {
                EagLog.e("皮肤include开始", name + "::::" + value);
            }
            if (name.equalsIgnoreCase("id")) {
                // Example: @id/header gives header. A value without a slash is kept whole, because
                // indexOf returns -1 and the substring starts at 0.
                mIdRelative = value.substring(value.indexOf("/") + 1, value.length());
                EagLog.e("皮肤当前控件得 id", mIdRelative);

            } else if (name.equalsIgnoreCase("layout")) {
                EagLog.e("皮肤include", "进来了被");

                hasInclude = true;

                // An include is handled by a nested loadDataFile. It clears and rebuilds the
                // shared id maps and parses the included layout against the same root before this
                // loop reads the next attribute. Example: "@layout/item_header" gives
                // "item_header".
                loadDataFile(value.substring(value.indexOf("@layout/") + 8), mCurrentView, mContext);
            } else {
                // All other attributes, in document order, go both to the layout method and to
                // SynchronizedView. Only the id and layout attributes are left out.
                list.add(new Entry(name, value));
            }
        }
        if (xmlList != null) {
            // Example: with depth 2, the container (now 2) and its direct children (now 3) are
            // recorded, but a grandchild (now 4) is not.
            if ((now - depth) <= 1) {
                IdNameEntry mChildEntry = new IdNameEntry(mIdRelative, list);
                xmlList.add(mChildEntry);
            }
        }
        // An element without an id can be recorded but is never styled.
        if (TextUtils.isEmpty(mIdRelative))
            return;
        // findViewById checks mCurrentView itself as well as its descendants, so, unlike the id
        // maps, it can reach the root.
        View mCurrentTemp = mCurrentView.findViewById(mContext.getResources().getIdentifier(mIdRelative, "id", mContext.getPackageName()));
        if (mCurrentTemp == null) return;
        EagLog.e("皮肤替换第一步挂了，是哪里1", mIdRelative);

        // The view's existing params only select the kind. Each branch builds fresh WRAP_CONTENT
        // params, so every size, margin and rule missing from the list is reset. Example: a list
        // with only layout_width leaves the height at wrap_content and all margins and padding at
        // zero. Params of any other kind leave the view's layout untouched.
        ViewGroup.LayoutParams params = mCurrentTemp.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            synchronizedConstraintLayout(new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), list, mCurrentTemp, mContext);
        } else if (params instanceof FrameLayout.LayoutParams) {
            synchronizedFrameLayout(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), list, mCurrentTemp, mContext);
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            synchronizedGridLayout(new GridLayoutManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), list, mCurrentTemp, mContext);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            synchronizedRelativeLayout(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), list, mCurrentTemp, mContext);
        } else if (params instanceof LinearLayout.LayoutParams) {
            synchronizedLinearLayout(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), list, mCurrentTemp, mContext);
        }
        EagLog.e("皮肤替换第一步挂了，是哪里2", mIdRelative);
        // The list also holds the layout attributes, so SynchronizedView receives every attribute
        // that was collected.
        if (mCurrentTemp instanceof TextView) {
            SynchronizedView.loadTextView(list, (TextView) mCurrentTemp, mContext);

        } else if (mCurrentTemp instanceof ImageView) {
            SynchronizedView.loadImageView(list, (ImageView) mCurrentTemp, mContext);
        } else if (mCurrentTemp instanceof Button) {
            SynchronizedView.loadButtonView(list, (Button) mCurrentTemp, mContext);
        } else {
            EagLog.e("皮肤替换第一步挂了，是哪里3", mIdRelative);
            SynchronizedView.loadView(list, mCurrentTemp, mContext);
            EagLog.e("皮肤替换第一步挂了，是哪里4", mIdRelative);

        }
        EagLog.e("皮肤include结束", list.size() + "");

    }


    /**
     * 切换皮肤属性换成预先设定好的
     * 线性布局
     *
     * @param lp        控件的layoutParams
     * @param mList     从XML里取得的参数属性的数据
     * @param mCurrent  view
     * @param mContext  Context用于获取资源
     */
    private static void synchronizedLinearLayout(LinearLayout.LayoutParams lp, List<Entry> mList, View mCurrent, Context mContext) {
        // Fills the fresh lp from the list and assigns it, together with the padding, to mCurrent.
        // The padding and margin locals start at 0 and are applied unconditionally, so any side
        // the list omits ends up as 0.
        EagLog.e("皮肤解析LinearLayout", "" + mList.size());
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        // Entries are applied in list order, and later ones win. Example: layout_marginTop
        // followed by layout_margin makes all four margins the layout_margin value, while in the
        // reverse order the top keeps the layout_marginTop value.
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getTitle();
            String value = mList.get(i).getValue();


            if (name.equalsIgnoreCase("layout_weight")) {
                // Float.valueOf throws NumberFormatException on text that is not a number, which
                // ends the parse in the catch of loadDataFile.
                lp.weight = Float.valueOf(value);
                EagLog.e("皮肤解析LinearLayout", "layout_weight" + lp.weight);
            } else if (name.equalsIgnoreCase("layout_width")) {
                // The keywords match ignoring case. Any other string goes to Utils.loadPixel, and
                // the int cast truncates the result toward zero.
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.width = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.width = LayoutParams.MATCH_PARENT;
                } else {
                    lp.width = (int) Utils.loadPixel(value);
                    EagLog.e("皮肤解析LinearLayout", "宽" + lp.width);
                }
            } else if (name.equalsIgnoreCase("layout_height")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.height = LayoutParams.MATCH_PARENT;
                    EagLog.e("皮肤解析LinearLayout1", "高" + lp.height);
                } else {
                    lp.height = (int) Utils.loadPixel(value);
                }

            } else if (name.equalsIgnoreCase("paddingTop")) {
                paddingTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingBottom")) {
                paddingBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingLeft")) {
                paddingLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("paddingRight")) {
                paddingRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginTop")) {
                marginTop = (int) Utils.loadPixel(value);
                EagLog.e("皮肤解析LinearLayout", "marginTop" + marginTop);

            } else if (name.equalsIgnoreCase("layout_marginLeft")) {
                marginLeft = (int) Utils.loadPixel(value);
                EagLog.e("皮肤解析LinearLayout", "marginLeft" + marginLeft);

            } else if (name.equalsIgnoreCase("layout_marginRight")) {
                marginRight = (int) Utils.loadPixel(value);
                EagLog.e("皮肤解析LinearLayout", "marginLeft" + marginLeft);

            } else if (name.equalsIgnoreCase("layout_marginBottom")) {
                marginBottom = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("layout_margin")) {
                // A single value is converted once and then copied along the chain to all four
                // sides.
                marginLeft = (int) Utils.loadPixel(value);
                marginTop = marginLeft;
                marginRight = marginTop;
                marginBottom = marginRight;
            } else if (name.equalsIgnoreCase("gravity")) {
                // Only center is recognized. Any other gravity leaves the default of the new
                // params in place.
                switch (value) {
                    case "center":
                        lp.gravity = Gravity.CENTER;
                        break;
                }
            }
        }
        // Padding goes on the view and margins go on lp. setLayoutParams comes last, so the view
        // takes the finished params.
        mCurrent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mCurrent.setLayoutParams(lp);

    }

    /**
     * 切换皮肤属性换成预先设定好的
     * 相对布局
     *
     * @param lp        控件的layoutParams
     * @param mList     从XML里取得的参数属性的数据
     * @param mCurrent  view
     * @param mContext  Context用于获取资源
     */
    private static void synchronizedRelativeLayout(RelativeLayout.LayoutParams lp, List<Entry> mList, View mCurrent, Context mContext) {
        // Follows the same scheme as the LinearLayout method, plus RelativeLayout rules and
        // start/end margins. Weight and gravity are not read here.
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getTitle();
            String value = mList.get(i).getValue();
            EagLog.e("", "name：" + name + ":::::value" + value);

            if (name.equalsIgnoreCase("layout_width")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.width = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.width = LayoutParams.MATCH_PARENT;
                } else {

                    lp.width = (int) Utils.loadPixel(value);
                    EagLog.e("皮肤解析RelativeLayout", "宽" + lp.width);
                }

            } else if (name.equalsIgnoreCase("layout_height")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.height = LayoutParams.MATCH_PARENT;
                } else {
                    lp.height = (int) Utils.loadPixel(value);
                    EagLog.e("皮肤解析RelativeLayout", "高" + lp.height);
                }
            } else if (name.equalsIgnoreCase("paddingTop")) {
                paddingTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingBottom")) {
                paddingBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingLeft")) {
                paddingLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("paddingRight")) {
                paddingRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginTop")) {
                marginTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginLeft")) {
                marginLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("layout_marginRight")) {
                marginRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginBottom")) {
                marginBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_margin")) {
                marginLeft = (int) Utils.loadPixel(value);
                marginTop = marginLeft;
                marginRight = marginTop;
                marginBottom = marginRight;
            } else if (name.equalsIgnoreCase("layout_marginStart")) {
                lp.setMarginStart(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            } else if (name.equalsIgnoreCase("layout_marginEnd")) {
                lp.setMarginEnd(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            } else if (name.equalsIgnoreCase("layout_centerInParent")) {
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (name.equalsIgnoreCase("layout_centerHorizontal")) {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (name.equalsIgnoreCase("layout_centerVertical")) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else if (name.equalsIgnoreCase("layout_toLeftOf")) {
                EagLog.e("有来过么1？", value);
                // The anchor name after the slash is looked up as an id of this package, and
                // getIdentifier yields 0 when the name is unknown. Example: @id/avatar anchors to
                // the id named avatar.
                lp.addRule(RelativeLayout.LEFT_OF, mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName()));

            } else if (name.equalsIgnoreCase("layout_toRightOf")) {
                EagLog.e("有来过么2？", value);
                lp.addRule(RelativeLayout.RIGHT_OF, mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName()));

            } else if (name.equalsIgnoreCase("layout_above")) {
                lp.addRule(RelativeLayout.ABOVE, mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName()));

            } else if (name.equalsIgnoreCase("layout_below")) {
                lp.addRule(RelativeLayout.BELOW, mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName()));
            } else if (name.equalsIgnoreCase("layout_alignTop")) {
                lp.addRule(RelativeLayout.ALIGN_TOP, mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName()));

            } else if (name.equalsIgnoreCase("layout_alignParentRight")) {
                // Parent-edge rules take no anchor id, only the verb.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            } else if (name.equalsIgnoreCase("layout_alignParentBottom")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            } else if (name.equalsIgnoreCase("layout_alignParentLeft")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            } else if (name.equalsIgnoreCase("layout_alignParentTop")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            } else if (name.equalsIgnoreCase("layout_centerHorizontal")) {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (name.equalsIgnoreCase("layout_centerVertical")) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else if (name.equalsIgnoreCase("layout_centerInParent")) {
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            }

        }

        // Margins set by layout_marginStart and layout_marginEnd above are kept in lp separately
        // from the four values passed to setMargins here.
        mCurrent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mCurrent.setLayoutParams(lp);

    }

    /**
     * 切换皮肤属性换成预先设定好的
     * 帧布局
     *
     * @param lp        控件的layoutParams
     * @param mList     从XML里取得的参数属性的数据
     * @param mCurrent  view
     * @param mContext  Context用于获取资源
     */
    private static void synchronizedFrameLayout(FrameLayout.LayoutParams lp, List<Entry> mList, View mCurrent, Context mContext) {
        // Follows the same scheme for FrameLayout params: sizes, padding, the four margins and
        // start/end margins. Other names, including layout_margin and layout_gravity, are ignored.
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getTitle();
            String value = mList.get(i).getValue();

            if (name.equalsIgnoreCase("layout_width")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.width = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.width = LayoutParams.MATCH_PARENT;
                } else {

                    // A size that is not a keyword is converted by Utils.loadPixel and truncated
                    // to int.
                    lp.width = (int) Utils.loadPixel(value);
                }

            } else if (name.equalsIgnoreCase("layout_height")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.height = LayoutParams.MATCH_PARENT;
                } else {
                    lp.height = (int) Utils.loadPixel(value);
                }

            } else if (name.equalsIgnoreCase("paddingTop")) {
                paddingTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingBottom")) {
                paddingBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingLeft")) {
                paddingLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("paddingRight")) {
                paddingRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginTop")) {
                marginTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginLeft")) {
                marginLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("layout_marginRight")) {
                marginRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginBottom")) {
                marginBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginStart")) {
                // As in the RelativeLayout method, only a whole number followed by dp is accepted
                // here.
                lp.setMarginStart(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            } else if (name.equalsIgnoreCase("layout_marginEnd")) {
                lp.setMarginEnd(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            }

        }

        mCurrent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mCurrent.setLayoutParams(lp);

    }

    /**
     * 切换皮肤属性换成预先设定好的
     * 网格布局
     *
     * @param lp        控件的layoutParams
     * @param mList     从XML里取得的参数属性的数据
     * @param mCurrent  view
     * @param mContext  Context用于获取资源
     */
    private static void synchronizedGridLayout(GridLayoutManager.LayoutParams lp, List<Entry> mList, View mCurrent, Context mContext) {
        // Handles the same names as the FrameLayout method, applied to the params of a
        // RecyclerView item laid out by GridLayoutManager.
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getTitle();
            String value = mList.get(i).getValue();

            if (name.equalsIgnoreCase("layout_width")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.width = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.width = LayoutParams.MATCH_PARENT;
                } else {

                    lp.width = (int) Utils.loadPixel(value);
                }

            } else if (name.equalsIgnoreCase("layout_height")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.height = LayoutParams.MATCH_PARENT;
                } else {
                    lp.height = (int) Utils.loadPixel(value);
                }

            } else if (name.equalsIgnoreCase("paddingTop")) {
                paddingTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingBottom")) {
                paddingBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingLeft")) {
                paddingLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("paddingRight")) {
                paddingRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginTop")) {
                marginTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginLeft")) {
                marginLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("layout_marginRight")) {
                marginRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginBottom")) {
                marginBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginStart")) {
                lp.setMarginStart(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            } else if (name.equalsIgnoreCase("layout_marginEnd")) {
                lp.setMarginEnd(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            }

        }

        mCurrent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        // The new params replace the item's previous ones, so only the listed values and the
        // defaults remain.
        mCurrent.setLayoutParams(lp);

    }

    /**
     * 切换皮肤属性换成预先设定好的
     * 约束布局
     *
     * @param lp        控件的layoutParams
     * @param mList     从XML里取得的参数属性的数据
     * @param mCurrent  view
     * @param mContext  Context用于获取资源
     */
    private static void synchronizedConstraintLayout(ConstraintLayout.LayoutParams lp, List<Entry> mList, View mCurrent, Context mContext) {
        // Handles sizes, padding and margins as the other methods do, plus constraints, biases and
        // the vertical chain style. Because lp is new, any constraint the skin does not list is
        // unset for the view.
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getTitle();
            String value = mList.get(i).getValue();

            if (name.equalsIgnoreCase("layout_width")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.width = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.width = LayoutParams.MATCH_PARENT;
                } else {

                    lp.width = (int) Utils.loadPixel(value);
                }


            } else if (name.equalsIgnoreCase("layout_height")) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                } else if (value.equalsIgnoreCase("MATCH_PARENT")) {
                    lp.height = LayoutParams.MATCH_PARENT;
                } else {
                    lp.height = (int) Utils.loadPixel(value);
                }

            } else if (name.equalsIgnoreCase("paddingTop")) {
                paddingTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingBottom")) {
                paddingBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("paddingLeft")) {
                paddingLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("paddingRight")) {
                paddingRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginTop")) {
                marginTop = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginLeft")) {
                marginLeft = (int) Utils.loadPixel(value);
            } else if (name.equalsIgnoreCase("layout_marginRight")) {
                marginRight = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginBottom")) {
                marginBottom = (int) Utils.loadPixel(value);

            } else if (name.equalsIgnoreCase("layout_marginStart")) {
                lp.setMarginStart(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            } else if (name.equalsIgnoreCase("layout_marginEnd")) {
                lp.setMarginEnd(LocalDisplay.dp2px(Integer.parseInt(value.replace("dp", ""))));
            } else if (name.equalsIgnoreCase("layout_constraintLeft_toLeftOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.leftToLeft = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintLeft_toRightOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.leftToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.leftToRight = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintRight_toLeftOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.rightToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.rightToLeft = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintRight_toRightOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.rightToRight = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintTop_toTopOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.topToTop = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintTop_toBottomOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.topToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.topToBottom = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintBottom_toTopOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.bottomToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.bottomToTop = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintBottom_toBottomOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.bottomToBottom = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintBaseline_toBaselineOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.baselineToBaseline = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.baselineToBaseline = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintStart_toEndOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.startToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.startToEnd = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintStart_toStartOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.startToStart = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintEnd_toStartOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.endToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.endToStart = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintEnd_toEndOf")) {
                if (value.equalsIgnoreCase("parent")) {
                    lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.endToEnd = mContext.getResources().getIdentifier(value.substring(value.indexOf("/") + 1), "id", mContext.getPackageName());
                }
            } else if (name.equalsIgnoreCase("layout_constraintHorizontal_bias")) {
                // The bias text must parse as a float, or Float.valueOf throws
                // NumberFormatException.
                lp.horizontalBias = Float.valueOf(value);
            } else if (name.equalsIgnoreCase("layout_constraintVertical_bias")) {
                lp.verticalBias = Float.valueOf(value);
            } else if (name.equalsIgnoreCase("layout_constraintVertical_chainStyle")) {
                if (value.equalsIgnoreCase("packed")) {
                    lp.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
                } else if (value.equalsIgnoreCase("spread")) {
                    lp.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                } else if (value.equalsIgnoreCase("wrap")) {
                    lp.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
                }

            }

        }


        // Everything is applied after all entries are read, so only a repeated attribute name
        // depends on order, and the last one wins.
        mCurrent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mCurrent.setLayoutParams(lp);

    }



}
