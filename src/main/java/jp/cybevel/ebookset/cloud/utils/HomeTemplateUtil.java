/*
 * Turns a JSON home-screen configuration into a flat static list of Element entries, then binds
 * those entries to the views of one of ten home templates. ready(String) clears the list and, by
 * the template number from EBookMainTop, appends entries in a fixed order: for templates 2 to 10
 * that is the logo, an optional background, optional pager images closed by a null separator, then
 * one slot per button. apply(View) walks that template's views in the same index order, so ready
 * must run first for the same template. Both public methods synchronize on the class because they
 * share the static list.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTemplateUtil {
    /**
     * Keys for View.setTag(int, Object). Each has 0x02 as its top byte, which passes the platform
     * rule that such keys be application-style resource ids. applyImageView stores values under
     * them so apply can later move the colour and listener to the view's parent.
     */
    private static final int KEY_TAG_IMAGE_VIEW_IS_USE = 0x2000000;
    private static final int KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR = 0x2000001;
    private static final int KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER = 0x2000002;

    /**
     * Index positions are fixed by ready. A null entry marks the end of the pager images, and
     * apply reads entries back by position.
     */
    private static List<Element> list = new ArrayList<>();

    /**
     * Holds one slot's image URL and visibility, plus the colour, title and link taken from the
     * "list" entry whose "target" matches.
     */
    private static class Element {
        private final String IMAGE_URL;
        private final String IMAGE_PARAM;
        private final int VISIBILITY;
        private final int BG_COLOR;
        private final String BTN_TITLE;
        private final DataManager.MENU LINK_MENU;
        private final String LINK_TITLE;
        private final String LINK_WEB;
        private final String WTYPE;

        /**
         * A null imageFile gives a null IMAGE_URL, which apply treats as an unused slot. A "type"
         * other than "0", "1" or "2" throws IllegalArgumentException, and a missing "type",
         * "link", "title" or "wtype" throws JSONException.
         */
        Element(String imageFile, int visibility, JSONArray listJsonArray, String which) throws JSONException {
            final EBookAddData addData = EBookAddData.getIns();

            IMAGE_URL = (imageFile == null) ? null : addData.getUrlImage(imageFile);
            IMAGE_PARAM = addData.getParamImage();
            VISIBILITY = visibility;

            // When no entry is found, the element has no colour, title or link, and its background
            // colour is 0, which is transparent.
            final JSONObject jsonObject = EBookUtil.getJsonObject(listJsonArray, "target", which);
            if (jsonObject == null) {
                BG_COLOR = 0;
                BTN_TITLE = null;
                LINK_MENU = null;
                LINK_TITLE = null;
                LINK_WEB = null;
                WTYPE = null;
            } else {
                // "2" links to an app menu, "1" links to a web page, and "0" shows the image with
                // no link. A type of "0" still reads bg_color and btn_title below.
                switch (jsonObject.getString("type")) {
                    case "2":
                        LINK_MENU = EBookUtil.getMenuValueOf(jsonObject.getString("link"));
                        LINK_TITLE = jsonObject.getString("title");
                        LINK_WEB = null;
                        WTYPE =null;
                        break;
                    case "1":
                        LINK_WEB = jsonObject.getString("link");
                        WTYPE = jsonObject.getString("wtype");
                        LINK_MENU = null;
                        LINK_TITLE = null;
                        break;
                    case "0":
                        LINK_WEB = null;
                        LINK_MENU = null;
                        LINK_TITLE = null;
                        WTYPE = null;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                // bg_color is optional. Without it the colour int is 0, which setBackgroundColor
                // renders as fully transparent.
                if (jsonObject.has("bg_color")) {
                    BG_COLOR = EBookUtil.getColor(jsonObject.getString("bg_color"));
                } else {
                    BG_COLOR = 0;
                }

                if (jsonObject.has("btn_title")) {
                    BTN_TITLE = jsonObject.getString("btn_title");
                } else {
                    BTN_TITLE = null;
                }
            }
        }
    }

    /**
     * Binds the element at index to the view: scale and visibility, background colour, an
     * asynchronous image fetch, and a click listener. It ends by storing tags that apply reads
     * right after this call returns.
     */
    private static void applyImageView(final ImageView imageView, final int index) {
        // If the list is not yet long enough, the binding is retried every 100 ms on a Handler
        // tied to the calling thread's Looper. There is no limit on retries.
        if (list.size() <= index) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyImageView(imageView, index);
                }
            }, 100);

            return;
        }

        final Element element = list.get(index);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(element.VISIBILITY);
        imageView.setBackgroundColor(element.BG_COLOR);
        // Starts the image fetch for IMAGE_URL with IMAGE_PARAM. The callback puts the returned
        // bitmap into this view.
        EBookUtil.startThreadForBitmapResponse(
                element.IMAGE_URL, element.IMAGE_PARAM, null,
                new EBookUtil.RunnableWithBitmapResponse() {
                    @Override
                    public boolean run(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);

                        return true;
                    }
                },
                true);

        final View.OnClickListener onClickListener;
        if (element.LINK_WEB != null) {
            // LINK_WEB is set only for type "1", which also sets WTYPE from getString, so WTYPE is
            // non-null here. A wtype of "1" opens the external browser, and any other value opens
            // the in-app web view.
            if (element.WTYPE.equals("1")) {
                //外部アプリ(ブラウザ)で開く
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EBookCommonData.getEBookMain().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(element.LINK_WEB)));
                    }
                };

            } else {
                //アプリ内webviewで開く
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web type and link are set on DataManager before showLink("WEBVIEW",
                        // ...), so the web view reads this element's URL.
                        DataManager.setWebType("0");
                        DataManager.setLinkHp(element.LINK_WEB);
                        EBookCommonData.getEBookMain().showLink("WEBVIEW", false);
                    }
                };
            }
        } else if (element.LINK_MENU != null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EBookCommonData.getEBookMain().goMenu(element.LINK_MENU, element.LINK_TITLE, true);
                }
            };
        } else {
            // A null listener replaces any listener left from an earlier binding of the same view.
            onClickListener = null;
        }

        imageView.setOnClickListener(onClickListener);
        // IS_USE is false for the button placeholders, which have a null image file. With a text
        // view, apply hides the parent of such a slot.
        imageView.setTag(KEY_TAG_IMAGE_VIEW_IS_USE, (element.IMAGE_URL != null && !element.IMAGE_URL.isEmpty()));
        imageView.setTag(KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR, element.BG_COLOR);
        imageView.setTag(KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER, onClickListener);
    }

    /**
     * Uses the same 100 ms retry as applyImageView. BTN_TITLE is null when the matching entry has
     * no btn_title or no entry matched.
     */
    private static void applyTextView(final TextView textView, final int index) {
        if (list.size() <= index) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyTextView(textView, index);
                }
            }, 100);

            return;
        }

        textView.setText(list.get(index).BTN_TITLE);
    }

    /**
     * Scans forward from startIndex to the null separator to count the pager images. Example: with
     * no background, the logo is at 0, main_cnt 3 puts images at 1 to 3 and null at 4. COUNT is
     * then 3, and the method returns 5, where the buttons begin.
     */
    private static int applyViewPagerAndRadioGroup(FrameLayout frameLayout, final int startIndex) {
        int endIndex = startIndex;
        boolean hasTerminator = true;
        for (int length = list.size(); ; ++endIndex) {
            // no null terminator found in the list
            if (endIndex >= length) {
                endIndex = startIndex;
                hasTerminator = false;
                break;
            }
            if (list.get(endIndex) == null) break;
        }

        // COUNT is captured once, so the pager's page count stays fixed for this adapter even if
        // the list changes later.
        final int COUNT = endIndex - startIndex;

        EBookUtil.applyViewPagerAndRadioGroup(
                frameLayout,
                new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return COUNT;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Each page gets a new ImageView bound to element startIndex + position.
                        // destroyItem removes it, so revisited pages are bound again.
                        ImageView imageView = new ImageView(container.getContext());
                        applyImageView(imageView, startIndex + position);

                        container.addView(imageView);
                        return imageView;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View)object);
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // instantiateItem returns the view itself as the page key, so an identity
                        // check is enough.
                        return (view == object);
                    }
                },
                5000);

        // Returns the list index just past the null separator, where button elements begin. With
        // no separator the pager is empty and the buttons begin at startIndex.
        return hasTerminator ? endIndex + 1 : startIndex;
    }

    /**
     * The append order here must match the read order in apply. Example: template 5 with main_cnt
     * 2 and btn_cnt 7 gives the logo at 0, the background at 1, main images at 2 and 3, null at 4,
     * buttons 1 to 7 at 5 to 11, and invisible placeholders at 12 and 13, for 14 entries.
     */
    private static void ready(String contents, int templateNumber, boolean hasBackground, int buttonCountDefault) throws JSONException {
        final JSONObject json = new JSONObject(contents);

        final JSONArray listJsonArray;
        // Without "list", every lookup finds nothing, so no element gets a colour, title or link.
        if (json.has("list")) {
            listJsonArray = json.getJSONArray("list");
        } else {
            listJsonArray = new JSONArray();
        }

        // ロゴ画像の未使用／使用を編集
        final int logoVisibility;
        // A missing "logo" throws JSONException, and any value other than "0" or "1" throws
        // IllegalArgumentException. Either way, nothing of this template has been added yet.
        switch (json.getString("logo")) {
            case "0":
                logoVisibility = View.GONE;
                break;
            case "1":
                logoVisibility = View.VISIBLE;
                break;
            default:
                throw new IllegalArgumentException();
        }

        list.add(new Element("img_logo_tp" + templateNumber + ".png", logoVisibility, listJsonArray, "logo"));

        // main_cnt decides the background file. With main_cnt it is img_bg_tpN and the pager uses
        // numbered main images. Without it, the single img_main_tpN.png serves as background and
        // no separator is added.
        final boolean isExistMainCount = json.has("main_cnt");

        if (hasBackground) {
            // The background is built with no list or target, so it takes its link fields from
            // whatever the lookup yields for that case.
            list.add(
                    new Element(
                            (isExistMainCount ? "img_bg_tp" : "img_main_tp") + templateNumber + ".png",
                            View.VISIBLE, null, null));
        }

        // メイン画像リスト
        if (isExistMainCount) {
            // index: 0～
            final int mainCount = json.getInt("main_cnt");
            for (int index = 0; index < mainCount; ++index) {
                list.add(
                        new Element(
                                "img_main_tp" + templateNumber + "_" + index + ".png",
                                View.VISIBLE, listJsonArray, EBookAddData.getValueMain(index)));
            }

            // The separator is added only when main_cnt exists, which is what lets
            // applyViewPagerAndRadioGroup find where the pager ends.
            list.add(null);
        }

        // 各ボタン画像リスト
        int buttonCount;
        // btn_cnt may be lower than the template's slot count. Values above it are capped by the
        // loop bound below.
        if (json.has("btn_cnt")) {
            buttonCount = json.getInt("btn_cnt");
        } else {
            buttonCount = buttonCountDefault;
        }

        // The loop always adds exactly buttonCountDefault entries, so entry positions line up with
        // imageView01 to imageViewN in the layout.
        for (int index = 0; index < buttonCountDefault; ++index) {
            if (index < buttonCount) {
                // Buttons are numbered from 1 in both the file name and the target key. The first
                // slot is img_btn1_tpN.png.
                list.add(
                        new Element(
                                "img_btn" + (index + 1) + "_tp" + templateNumber + ".png",
                                View.VISIBLE, listJsonArray, EBookAddData.getValueBtn(index+1)));
            } else {
                // A placeholder keeps its layout slot with INVISIBLE and has no image, colour or
                // link.
                list.add(new Element(null, View.INVISIBLE, null, null));
            }
        }
    }

    /**
     * The flags and buttonCountDefault must equal those given to ready for the same template, or
     * every later index would point at the wrong element.
     */
    private static void apply(View view, boolean hasBackground, boolean hasVPAndRG, int buttonCountDefault, boolean hasTextView) {
        applyImageView((ImageView) view.findViewById(R.id.imageViewLogo), 0);

        int index;
        if (hasBackground) {
            applyImageView((ImageView) view.findViewById(R.id.imageViewBackground), 1);

            index = 2;
        } else {
            index = 1;
        }

        // Afterwards, index is the first button entry: just past the separator, or unchanged when
        // there is none.
        if (hasVPAndRG) {
            index = applyViewPagerAndRadioGroup(
                    (FrameLayout) view.findViewById(R.id.layoutViewpagerAndRadiogroup),
                    index);
        }

        // When a layout has text views, each button ImageView sits inside a parent tile. Used
        // slots move their colour and click handling to the parent and clear the image's own
        // colour, so the whole tile is coloured and clickable. Unused slots remove the tile with
        // GONE.
        if (hasTextView) {
            for (int i = 0; i < buttonCountDefault; ++i) {
                final int textViewPartsId;
                final int imageViewPartsId;
                // The layout offers only 12 button ids, so a buttonCountDefault above 12 throws.
                // Every template passes at most 12.
                switch (i) {
                    case 0:
                        textViewPartsId = R.id.textView01;
                        imageViewPartsId = R.id.imageView01;
                        break;
                    case 1:
                        textViewPartsId = R.id.textView02;
                        imageViewPartsId = R.id.imageView02;
                        break;
                    case 2:
                        textViewPartsId = R.id.textView03;
                        imageViewPartsId = R.id.imageView03;
                        break;
                    case 3:
                        textViewPartsId = R.id.textView04;
                        imageViewPartsId = R.id.imageView04;
                        break;
                    case 4:
                        textViewPartsId = R.id.textView05;
                        imageViewPartsId = R.id.imageView05;
                        break;
                    case 5:
                        textViewPartsId = R.id.textView06;
                        imageViewPartsId = R.id.imageView06;
                        break;
                    case 6:
                        textViewPartsId = R.id.textView07;
                        imageViewPartsId = R.id.imageView07;
                        break;
                    case 7:
                        textViewPartsId = R.id.textView08;
                        imageViewPartsId = R.id.imageView08;
                        break;
                    case 8:
                        textViewPartsId = R.id.textView09;
                        imageViewPartsId = R.id.imageView09;
                        break;
                    case 9:
                        textViewPartsId = R.id.textView10;
                        imageViewPartsId = R.id.imageView10;
                        break;
                    case 10:
                        textViewPartsId = R.id.textView11;
                        imageViewPartsId = R.id.imageView11;
                        break;
                    case 11:
                        textViewPartsId = R.id.textView12;
                        imageViewPartsId = R.id.imageView12;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                ImageView imageView = (ImageView) view.findViewById(imageViewPartsId);
                applyImageView(imageView, index);

                View parent = (View)imageView.getParent();
                // This reads the tag that the applyImageView call just above stored for the same
                // index.
                if ((boolean)imageView.getTag(KEY_TAG_IMAGE_VIEW_IS_USE)) {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    parent.setBackgroundColor((int)imageView.getTag(KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR));
                    parent.setOnClickListener((View.OnClickListener) imageView.getTag(KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER));
                    applyTextView((TextView) view.findViewById(textViewPartsId), index);
                } else {
                    parent.setVisibility(View.GONE);
                }

                ++index;
            }
        } else {
            // Without text views, each slot is bound to its ImageView directly. Placeholders stay
            // INVISIBLE and so keep their space in the layout.
            for (int i = 0; i < buttonCountDefault; ++i) {
                final int imageViewPartsId;
                switch (i) {
                    case 0:
                        imageViewPartsId = R.id.imageView01;
                        break;
                    case 1:
                        imageViewPartsId = R.id.imageView02;
                        break;
                    case 2:
                        imageViewPartsId = R.id.imageView03;
                        break;
                    case 3:
                        imageViewPartsId = R.id.imageView04;
                        break;
                    case 4:
                        imageViewPartsId = R.id.imageView05;
                        break;
                    case 5:
                        imageViewPartsId = R.id.imageView06;
                        break;
                    case 6:
                        imageViewPartsId = R.id.imageView07;
                        break;
                    case 7:
                        imageViewPartsId = R.id.imageView08;
                        break;
                    case 8:
                        imageViewPartsId = R.id.imageView09;
                        break;
                    case 9:
                        imageViewPartsId = R.id.imageView10;
                        break;
                    case 10:
                        imageViewPartsId = R.id.imageView11;
                        break;
                    case 11:
                        imageViewPartsId = R.id.imageView12;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                applyImageView((ImageView) view.findViewById(imageViewPartsId), index);

                ++index;
            }
        }
    }

    /**
     * Clears the shared list and rebuilds it for the current template. A template number outside 1
     * to 10 throws. If parsing throws partway, the list stays partly filled until the next call.
     */
    public static synchronized void ready(String contents) throws JSONException {
        list.clear();

        int homeTemplateNumber = EBookMainTop.getHomeTemplateNumber();
        switch (homeTemplateNumber) {
            case 1:
                readyTp1();
                break;
            case 2:
                readyTp2(contents);
                break;
            case 3:
                readyTp3(contents);
                break;
            case 4:
                readyTp4(contents);
                break;
            case 5:
                readyTp5(contents);
                break;
            case 6:
                readyTp6(contents);
                break;
            case 7:
                readyTp7(contents);
                break;
            case 8:
                readyTp8(contents);
                break;
            case 9:
                readyTp9(contents);
                break;
            case 10:
                readyTp10(contents);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Binds views for the same template number that ready used, and must be called after it.
     */
    public static synchronized void apply(View view) {
        switch (EBookMainTop.getHomeTemplateNumber()) {
            case 1:
                applyTp1(view);
                break;
            case 2:
                applyTp2(view);
                break;
            case 3:
                applyTp3(view);
                break;
            case 4:
                applyTp4(view);
                break;
            case 5:
                applyTp5(view);
                break;
            case 6:
                applyTp6(view);
                break;
            case 7:
                applyTp7(view);
                break;
            case 8:
                applyTp8(view);
                break;
            case 9:
                applyTp9(view);
                break;
            case 10:
                applyTp10(view);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // TP1
    private static void readyTp1() throws JSONException {
        // Template 1 reads no JSON and adds one always-visible element with no link.
        list.add(new Element("img_android_tp1.png", View.VISIBLE, null, null));
    }
    private static void applyTp1(View view) {
        // For template 1, the given view itself is the ImageView.
        applyImageView((ImageView)view, 0);
    }

    // TP2
    private static void readyTp2(String contents) throws JSONException {
        // Each readyTpN and its applyTpN pass the same hasBackground and button count, which keeps
        // the list indices aligned.
        ready(contents, 2, false, 5);
    }
    private static void applyTp2(View view) {
        apply(view, false, true, 5, false);
    }

    // TP3
    private static void readyTp3(String contents) throws JSONException {
        ready(contents, 3, false, 3);
    }
    private static void applyTp3(View view) {
        apply(view, false, true, 3, false);
    }

    // TP4
    private static void readyTp4(String contents) throws JSONException {
        ready(contents, 4, true, 12);
    }
    private static void applyTp4(View view) {
        apply(view, true, false, 12, false);
    }

    // TP5
    private static void readyTp5(String contents) throws JSONException {
        ready(contents, 5, true, 9);
    }
    private static void applyTp5(View view) {
        apply(view, true, true, 9, false);
    }

    // TP6
    private static void readyTp6(String contents) throws JSONException {
        ready(contents, 6, true, 12);
    }
    private static void applyTp6(View view) {
        apply(view, true, false, 12, false);
    }

    // TP7
    private static void readyTp7(String contents) throws JSONException {
        ready(contents, 7, true, 6);
    }
    private static void applyTp7(View view) {
        apply(view, true, true, 6, false);
    }

    // TP8
    private static void readyTp8(String contents) throws JSONException {
        ready(contents, 8, true, 12);
    }
    private static void applyTp8(View view) {
        // Templates 8 and 9 are the only ones whose buttons have text views.
        apply(view, true, true, 12, true);
    }

    // TP9
    private static void readyTp9(String contents) throws JSONException {
        ready(contents, 9, true, 12);
    }
    private static void applyTp9(View view) {
        apply(view, true, true, 12, true);
    }

    // TP10
    private static void readyTp10(String contents) throws JSONException {
        ready(contents, 10, true, 2);
    }
    private static void applyTp10(View view) {
        apply(view, true, false, 2, false);
    }
}
