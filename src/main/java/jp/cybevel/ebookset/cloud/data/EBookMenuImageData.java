/*
 * Builds the bitmaps shown as menu icons. A static initializer measures two bundled icons to get
 * the vertical and lower menu sizes. It also fills a five-slot row of resource IDs on many
 * DataManager.MENU entries, and two tables hold the same kind of rows for the numbered selectable
 * icons, one of them only partly filled with dedicated "new" artwork. getMenuBasicImageBitmap and
 * getMenuSelectImageBitmap decode the slot that getIndex picks from the Purpose and the theme
 * colour; when "new" is asked for and no such artwork exists, they draw a corner mark on the
 * normal picture instead. The two startThread methods instead pass a URL from EBookAddData to
 * EBookUtil, fit the returned image to the measured icon size, optionally mark it, and hand it to
 * the caller's callback.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Every member is static, so all callers share the two measured sizes and the resource tables. The
 * first call to any static method runs both static initializers in source order, which needs
 * EBookApplication.getInstance() to already return an application whose resources can be read. An
 * exception thrown during that initialisation surfaces as ExceptionInInitializerError and leaves
 * the class unusable for the rest of the process.
 */
public class EBookMenuImageData {
    /**
     * Width in pixels of menu_home as decoded at class initialisation; getIconWidth returns it for
     * VERTICAL, and the download callbacks resize fetched images to it.
     */
    private static int verticalIconWidth;
    /**
     * Height of menu_home; for VERTICAL it sets both sides of the square a downloaded image is
     * first scaled to, and the final target height.
     */
    private static int verticalIconHeight;
    /**
     * Width of the home drawable, returned for both LOWER and LOWER_OV because getIconWidth maps
     * the two purposes to the same size.
     */
    private static int lowerIconWidth;
    /**
     * Height of the home drawable, shared by LOWER and LOWER_OV in the same way as the width.
     */
    private static int lowerIconHeight;

    static {
        // アイコン画像のサイズ設定 //
        Resources r = EBookApplication.getInstance().getResources();
        // One local is reused for both decodes; each decoded bitmap is read only for its width and
        // height and is not kept afterwards.
        Bitmap b;
        // BitmapFactory.decodeResource applies the resource density, so the stored sizes are
        // device pixels for the current screen. If the decode returns null, the getWidth call
        // below throws and class initialisation fails.
        b = BitmapFactory.decodeResource(r, R.drawable.menu_home);
        // menu_home is also slot 0 of the home row set further down, so the vertical icon size
        // always matches the home entry's vertical picture.
        verticalIconWidth = b.getWidth();
        // Taken from the same decoded bitmap as the width, so the pair always describes one image.
        verticalIconHeight = b.getHeight();
        // home is slot 1 of the home row, so the lower-menu size comes from a lower-menu asset
        // rather than from the vertical one.
        b = BitmapFactory.decodeResource(r, R.drawable.home);
        // These lower sizes are what the download callbacks fit LOWER and LOWER_OV images to;
        // replacing the home asset with one of another size changes every downloaded lower icon.
        lowerIconWidth = b.getWidth();
        lowerIconHeight = b.getHeight();

        // 通常画像のID設定 //
        DataManager.MENU.access.imageResIds = new int[]{
                R.drawable.menu_access, R.drawable.access, R.drawable.access_ov,
                R.drawable.access_black, R.drawable.access_ov_black
        };
        // Every row in this block uses the slot order that getIndex relies on: 0 is the
        // vertical-menu image, 1 the lower-menu image, 2 its _ov variant, and 3 and 4 the _black
        // versions of 1 and 2 used under the white theme. A row with fewer than five entries would
        // throw ArrayIndexOutOfBoundsException for the higher slots, and a reordered row would
        // show the wrong picture.
        DataManager.MENU.access2.imageResIds = new int[]{
                R.drawable.menu_access02, R.drawable.access02, R.drawable.access02_ov,
                R.drawable.access02_black, R.drawable.access02_ov_black
        };
        // access2 through access5 each get their own numbered resource set, unlike the home_N and
        // html6 to html10 entries further down, which reuse one set.
        DataManager.MENU.access3.imageResIds = new int[]{
                R.drawable.menu_access03, R.drawable.access03, R.drawable.access03_ov,
                R.drawable.access03_black, R.drawable.access03_ov_black
        };
        // The arrays are stored into fields of the DataManager.MENU constants, so code reading
        // those fields sees these rows only after this class has been initialised.
        DataManager.MENU.access4.imageResIds = new int[]{
                R.drawable.menu_access04, R.drawable.access04, R.drawable.access04_ov,
                R.drawable.access04_black, R.drawable.access04_ov_black
        };
        // Last of the numbered access rows; its vertical image menu_access05 and its four lower
        // variants share the 05 numbering.
        DataManager.MENU.access5.imageResIds = new int[]{
                R.drawable.menu_access05, R.drawable.access05, R.drawable.access05_ov,
                R.drawable.access05_black, R.drawable.access05_ov_black
        };
        // The bookmark entry uses the menu_favor and favorite resources, so the constant name and
        // the picture names differ here.
        DataManager.MENU.bookmark.imageResIds = new int[]{
                R.drawable.menu_favor, R.drawable.favorite, R.drawable.favorite_ov,
                R.drawable.favorite_black, R.drawable.favorite_ov_black
        };
        // business takes the office resource set.
        DataManager.MENU.business.imageResIds = new int[]{
                R.drawable.menu_office, R.drawable.office, R.drawable.office_ov,
                R.drawable.office_black, R.drawable.office_ov_black
        };
        // cart keeps matching names for the constant and its five resources.
        DataManager.MENU.cart.imageResIds = new int[]{
                R.drawable.menu_cart, R.drawable.cart, R.drawable.cart_ov,
                R.drawable.cart_black, R.drawable.cart_ov_black
        };
        // catalogue_cloud uses the catalogcloud set, which is separate from the catalog set
        // assigned to make further down.
        DataManager.MENU.catalogue_cloud.imageResIds = new int[]{
                R.drawable.menu_catalogue_cloud, R.drawable.catalogcloud, R.drawable.catalogcloud_ov,
                R.drawable.catalogcloud_black, R.drawable.catalogcloud_ov_black
        };
        // categoryView takes the category set.
        DataManager.MENU.categoryView.imageResIds = new int[]{
                R.drawable.menu_category, R.drawable.category, R.drawable.category_ov,
                R.drawable.category_black, R.drawable.category_ov_black
        };
        // ceo and ceo1 below get equal but separate arrays, so changing one row leaves the other
        // untouched.
        DataManager.MENU.ceo.imageResIds = new int[]{
                R.drawable.menu_represent, R.drawable.ceo, R.drawable.ceo_ov,
                R.drawable.ceo_black, R.drawable.ceo_ov_black
        };
        // Same five IDs as ceo, including menu_represent as the vertical picture.
        DataManager.MENU.ceo1.imageResIds = new int[]{
                R.drawable.menu_represent, R.drawable.ceo, R.drawable.ceo_ov,
                R.drawable.ceo_black, R.drawable.ceo_ov_black
        };
        // company keeps matching names for the constant and its resources.
        DataManager.MENU.company.imageResIds = new int[]{
                R.drawable.menu_company, R.drawable.company, R.drawable.company_ov,
                R.drawable.company_black, R.drawable.company_ov_black
        };
        // coupon is one of the six entries that also receive newImageResIds at the end of this
        // block, so with markAsNew it decodes coupon_new artwork instead of having a mark drawn on
        // it.
        DataManager.MENU.coupon.imageResIds = new int[]{
                R.drawable.menu_coupon, R.drawable.coupon, R.drawable.coupon_ov,
                R.drawable.coupon_black, R.drawable.coupon_ov_black
        };
        // coupon1 mirrors coupon here and in the new-artwork rows, so both constants always look
        // alike.
        DataManager.MENU.coupon1.imageResIds = new int[]{
                R.drawable.menu_coupon, R.drawable.coupon, R.drawable.coupon_ov,
                R.drawable.coupon_black, R.drawable.coupon_ov_black
        };
        // email takes the mail set, with menu_mail as its vertical picture.
        DataManager.MENU.email.imageResIds = new int[]{
                R.drawable.menu_mail, R.drawable.mail, R.drawable.mail_ov,
                R.drawable.mail_black, R.drawable.mail_ov_black
        };
        // employee takes the staff pictures, while the staff entry further down takes the employee
        // pictures; each row follows its own constant, not the resource name.
        DataManager.MENU.employee.imageResIds = new int[]{
                R.drawable.menu_staff, R.drawable.staff, R.drawable.staff_ov,
                R.drawable.staff_black, R.drawable.staff_ov_black
        };
        // facebook keeps matching names for the constant and its resources.
        DataManager.MENU.facebook.imageResIds = new int[]{
                R.drawable.menu_facebook, R.drawable.facebook, R.drawable.facebook_ov,
                R.drawable.facebook_black, R.drawable.facebook_ov_black
        };
        // fee takes the charge set.
        DataManager.MENU.fee.imageResIds = new int[]{
                R.drawable.menu_charge, R.drawable.charge, R.drawable.charge_ov,
                R.drawable.charge_black, R.drawable.charge_ov_black
        };
        // galleryphoto takes the photo_gallery set.
        DataManager.MENU.galleryphoto.imageResIds = new int[]{
                R.drawable.menu_photo_gallery, R.drawable.photo_gallery, R.drawable.photo_gallery_ov,
                R.drawable.photo_gallery_black, R.drawable.photo_gallery_ov_black
        };
        // menu_home and home in this row are the same two resources measured at the top of this
        // block for the vertical and lower icon sizes.
        DataManager.MENU.home.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        // home_0 through home_10 each receive a new array holding the same five home IDs, so all
        // eleven entries show the home picture in every slot.
        DataManager.MENU.home_0.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_1.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_2.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_3.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_4.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_5.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_6.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_7.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_8.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        DataManager.MENU.home_9.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        // Last of the home_N copies; this block fills only the constants it names, so any other
        // entry has no row set here.
        DataManager.MENU.home_10.imageResIds = new int[]{
                R.drawable.menu_home, R.drawable.home, R.drawable.home_ov,
                R.drawable.home_black, R.drawable.home_ov_black
        };
        // hp uses menu_top as its vertical image and the hp set for the lower slots.
        DataManager.MENU.hp.imageResIds = new int[]{
                R.drawable.menu_top, R.drawable.hp, R.drawable.hp_ov,
                R.drawable.hp_black, R.drawable.hp_ov_black
        };
        // html1 through html5 each have their own numbered set.
        DataManager.MENU.html1.imageResIds = new int[]{
                R.drawable.menu_html01, R.drawable.html01, R.drawable.html01_ov,
                R.drawable.html01_black, R.drawable.html01_ov_black
        };
        DataManager.MENU.html2.imageResIds = new int[]{
                R.drawable.menu_html02, R.drawable.html02, R.drawable.html02_ov,
                R.drawable.html02_black, R.drawable.html02_ov_black
        };
        DataManager.MENU.html3.imageResIds = new int[]{
                R.drawable.menu_html03, R.drawable.html03, R.drawable.html03_ov,
                R.drawable.html03_black, R.drawable.html03_ov_black
        };
        DataManager.MENU.html4.imageResIds = new int[]{
                R.drawable.menu_html04, R.drawable.html04, R.drawable.html04_ov,
                R.drawable.html04_black, R.drawable.html04_ov_black
        };
        DataManager.MENU.html5.imageResIds = new int[]{
                R.drawable.menu_html05, R.drawable.html05, R.drawable.html05_ov,
                R.drawable.html05_black, R.drawable.html05_ov_black
        };
        // html6 through html10 all reuse the html05 resources, so in every slot they look the same
        // as html5.
        DataManager.MENU.html6.imageResIds = new int[]{
                R.drawable.menu_html05, R.drawable.html05, R.drawable.html05_ov,
                R.drawable.html05_black, R.drawable.html05_ov_black
        };
        DataManager.MENU.html7.imageResIds = new int[]{
                R.drawable.menu_html05, R.drawable.html05, R.drawable.html05_ov,
                R.drawable.html05_black, R.drawable.html05_ov_black
        };
        DataManager.MENU.html8.imageResIds = new int[]{
                R.drawable.menu_html05, R.drawable.html05, R.drawable.html05_ov,
                R.drawable.html05_black, R.drawable.html05_ov_black
        };
        DataManager.MENU.html9.imageResIds = new int[]{
                R.drawable.menu_html05, R.drawable.html05, R.drawable.html05_ov,
                R.drawable.html05_black, R.drawable.html05_ov_black
        };
        DataManager.MENU.html10.imageResIds = new int[]{
                R.drawable.menu_html05, R.drawable.html05, R.drawable.html05_ov,
                R.drawable.html05_black, R.drawable.html05_ov_black
        };
        // imgMenu takes the image set.
        DataManager.MENU.imgMenu.imageResIds = new int[]{
                R.drawable.menu_image, R.drawable.image, R.drawable.image_ov,
                R.drawable.image_black, R.drawable.image_ov_black
        };
        // inquiry takes the question set, with menu_quest as its vertical image.
        DataManager.MENU.inquiry.imageResIds = new int[]{
                R.drawable.menu_quest, R.drawable.question, R.drawable.question_ov,
                R.drawable.question_black, R.drawable.question_ov_black
        };
        // instagram keeps matching names for the constant and its resources.
        DataManager.MENU.instagram.imageResIds = new int[]{
                R.drawable.menu_instagram, R.drawable.instagram, R.drawable.instagram_ov,
                R.drawable.instagram_black, R.drawable.instagram_ov_black
        };
        // intro takes the intro set.
        DataManager.MENU.intro.imageResIds = new int[]{
                R.drawable.menu_intro, R.drawable.intro, R.drawable.intro_ov,
                R.drawable.intro_black, R.drawable.intro_ov_black
        };
        // make takes the catalog set and also gets catalog_new artwork in the new-image rows
        // below.
        DataManager.MENU.make.imageResIds = new int[]{
                R.drawable.menu_catalog, R.drawable.catalog, R.drawable.catalog_ov,
                R.drawable.catalog_black, R.drawable.catalog_ov_black
        };
        // membership repeats menu_em_card in all five slots, so the choice made by getIndex makes
        // no difference: vertical, lower, _ov and both white-theme slots all decode the same
        // picture.
        DataManager.MENU.membership.imageResIds = new int[]{
                R.drawable.menu_em_card, R.drawable.menu_em_card, R.drawable.menu_em_card,
                R.drawable.menu_em_card, R.drawable.menu_em_card
        };
        // menu1 through menu3 map to the uploadimage01 to uploadimage03 sets in order.
        DataManager.MENU.menu1.imageResIds = new int[]{
                R.drawable.menu_uploadimage01, R.drawable.uploadimage01, R.drawable.uploadimage01_ov,
                R.drawable.uploadimage01_black, R.drawable.uploadimage01_ov_black
        };
        // Second of the uploadimage rows, numbered 02 throughout.
        DataManager.MENU.menu2.imageResIds = new int[]{
                R.drawable.menu_uploadimage02, R.drawable.uploadimage02, R.drawable.uploadimage02_ov,
                R.drawable.uploadimage02_black, R.drawable.uploadimage02_ov_black
        };
        // Third of the uploadimage rows, numbered 03 throughout.
        DataManager.MENU.menu3.imageResIds = new int[]{
                R.drawable.menu_uploadimage03, R.drawable.uploadimage03, R.drawable.uploadimage03_ov,
                R.drawable.uploadimage03_black, R.drawable.uploadimage03_ov_black
        };
        // movie keeps matching names for the constant and its resources.
        DataManager.MENU.movie.imageResIds = new int[]{
                R.drawable.menu_movie, R.drawable.movie, R.drawable.movie_ov,
                R.drawable.movie_black, R.drawable.movie_ov_black
        };
        // mybook keeps matching names for the constant and its resources.
        DataManager.MENU.mybook.imageResIds = new int[]{
                R.drawable.menu_mybook, R.drawable.mybook, R.drawable.mybook_ov,
                R.drawable.mybook_black, R.drawable.mybook_ov_black
        };
        // news also gets news_new artwork below, so with markAsNew it decodes that artwork rather
        // than a drawn mark.
        DataManager.MENU.news.imageResIds = new int[]{
                R.drawable.menu_news, R.drawable.news, R.drawable.news_ov,
                R.drawable.news_black, R.drawable.news_ov_black
        };
        // news2 repeats the news IDs here and in the new-artwork rows.
        DataManager.MENU.news2.imageResIds = new int[]{
                R.drawable.menu_news, R.drawable.news, R.drawable.news_ov,
                R.drawable.news_black, R.drawable.news_ov_black
        };
        // pedi takes the history set.
        DataManager.MENU.pedi.imageResIds = new int[]{
                R.drawable.menu_history, R.drawable.history, R.drawable.history_ov,
                R.drawable.history_black, R.drawable.history_ov_black
        };
        // philo pairs the vertical picture menu_thinking with the identity set for the lower
        // slots.
        DataManager.MENU.philo.imageResIds = new int[]{
                R.drawable.menu_thinking, R.drawable.identity, R.drawable.identity_ov,
                R.drawable.identity_black, R.drawable.identity_ov_black
        };
        // point keeps matching names for the constant and its resources.
        DataManager.MENU.point.imageResIds = new int[]{
                R.drawable.menu_point, R.drawable.point, R.drawable.point_ov,
                R.drawable.point_black, R.drawable.point_ov_black
        };
        // qna keeps matching names for the constant and its resources.
        DataManager.MENU.qna.imageResIds = new int[]{
                R.drawable.menu_qna, R.drawable.qna, R.drawable.qna_ov,
                R.drawable.qna_black, R.drawable.qna_ov_black
        };
        DataManager.MENU.rakutenC.imageResIds = new int[]{
                R.drawable.menu_lakcoupon, R.drawable.rakutencoupon, R.drawable.rakutencoupon_ov,
                R.drawable.rakutencoupon_black, R.drawable.rakutencoupon_ov_black
        };
        DataManager.MENU.rakutenM.imageResIds = new int[]{
                R.drawable.menu_lakmarket, R.drawable.rakuten_market, R.drawable.rakuten_market_ov,
                R.drawable.rakuten_market_black, R.drawable.rakuten_market_ov_black
        };
        // registration takes the internet03 set; the webView rows below use internet01, internet02
        // and internet05 to internet08.
        DataManager.MENU.registration.imageResIds = new int[]{
                R.drawable.menu_internet03, R.drawable.internet03, R.drawable.internet03_ov,
                R.drawable.internet03_black, R.drawable.internet03_ov_black
        };
        // reser uses the reserv set, and reser2 below uses a separate reser02 set.
        DataManager.MENU.reser.imageResIds = new int[]{
                R.drawable.menu_reserv, R.drawable.reserv, R.drawable.reserv_ov,
                R.drawable.reserv_black, R.drawable.reserv_ov_black
        };
        // reser2's five IDs all carry the reser02 prefix.
        DataManager.MENU.reser2.imageResIds = new int[]{
                R.drawable.menu_reser02, R.drawable.reser02, R.drawable.reser02_ov,
                R.drawable.reser02_black, R.drawable.reser02_ov_black
        };
        // shop's black slots are also used by the store entry further down.
        DataManager.MENU.shop.imageResIds = new int[]{
                R.drawable.menu_shop, R.drawable.shop, R.drawable.shop_ov,
                R.drawable.shop_black, R.drawable.shop_ov_black
        };
        // shopping_mall pairs menu_shopping with the internetshopping set.
        DataManager.MENU.shopping_mall.imageResIds = new int[]{
                R.drawable.menu_shopping, R.drawable.internetshopping, R.drawable.internetshopping_ov,
                R.drawable.internetshopping_black, R.drawable.internetshopping_ov_black
        };
        // sns keeps matching names for the constant and its resources.
        DataManager.MENU.sns.imageResIds = new int[]{
                R.drawable.menu_sns, R.drawable.sns, R.drawable.sns_ov,
                R.drawable.sns_black, R.drawable.sns_ov_black
        };
        // staff takes the employee set, the reverse of the employee entry above.
        DataManager.MENU.staff.imageResIds = new int[]{
                R.drawable.menu_employee, R.drawable.employee, R.drawable.employee_ov,
                R.drawable.employee_black, R.drawable.employee_ov_black
        };
        // stamp also gets stamp_new artwork below.
        DataManager.MENU.stamp.imageResIds = new int[]{
                R.drawable.menu_stamp, R.drawable.stamp, R.drawable.stamp_ov,
                R.drawable.stamp_black, R.drawable.stamp_ov_black
        };
        // store mixes sets: slots 0 to 2 are the menu_shopinfo and infoshop pictures, while slots
        // 3 and 4 are shop_black and shop_ov_black. Under the white theme the lower store icon
        // therefore decodes the same pictures as the shop entry.
        DataManager.MENU.store.imageResIds = new int[]{
                R.drawable.menu_shopinfo, R.drawable.infoshop, R.drawable.infoshop_ov,
                R.drawable.shop_black, R.drawable.shop_ov_black
        };
        // store2 keeps matching names for the constant and its resources.
        DataManager.MENU.store2.imageResIds = new int[]{
                R.drawable.menu_store2, R.drawable.store2, R.drawable.store2_ov,
                R.drawable.store2_black, R.drawable.store2_ov_black
        };
        // survey takes the anquet set.
        DataManager.MENU.survey.imageResIds = new int[]{
                R.drawable.menu_anquet, R.drawable.anquet, R.drawable.anquet_ov,
                R.drawable.anquet_black, R.drawable.anquet_ov_black
        };
        // tel pairs menu_phone with the tel set, while tel1 below uses its own tel01 set.
        DataManager.MENU.tel.imageResIds = new int[]{
                R.drawable.menu_phone, R.drawable.tel, R.drawable.tel_ov,
                R.drawable.tel_black, R.drawable.tel_ov_black
        };
        // tel1's five IDs all carry the tel01 suffix.
        DataManager.MENU.tel1.imageResIds = new int[]{
                R.drawable.menu_tel01, R.drawable.tel01, R.drawable.tel01_ov,
                R.drawable.tel01_black, R.drawable.tel01_ov_black
        };
        // twitter keeps matching names for the constant and its resources.
        DataManager.MENU.twitter.imageResIds = new int[]{
                R.drawable.menu_twitter, R.drawable.twitter, R.drawable.twitter_ov,
                R.drawable.twitter_black, R.drawable.twitter_ov_black
        };
        // webView1 and webView2 take internet01 and internet02.
        DataManager.MENU.webView1.imageResIds = new int[]{
                R.drawable.menu_internet01, R.drawable.internet01, R.drawable.internet01_ov,
                R.drawable.internet01_black, R.drawable.internet01_ov_black
        };
        DataManager.MENU.webView2.imageResIds = new int[]{
                R.drawable.menu_internet02, R.drawable.internet02, R.drawable.internet02_ov,
                R.drawable.internet02_black, R.drawable.internet02_ov_black
        };
        // webView3 through webView6 continue with internet05 through internet08, so internet03
        // (registration) is the only one of these numbers taken by a non-webView entry.
        DataManager.MENU.webView3.imageResIds = new int[]{
                R.drawable.menu_internet05, R.drawable.internet05, R.drawable.internet05_ov,
                R.drawable.internet05_black, R.drawable.internet05_ov_black
        };
        DataManager.MENU.webView4.imageResIds = new int[]{
                R.drawable.menu_internet06, R.drawable.internet06, R.drawable.internet06_ov,
                R.drawable.internet06_black, R.drawable.internet06_ov_black
        };
        DataManager.MENU.webView5.imageResIds = new int[]{
                R.drawable.menu_internet07, R.drawable.internet07, R.drawable.internet07_ov,
                R.drawable.internet07_black, R.drawable.internet07_ov_black
        };
        // Last imageResIds row; the new-artwork rows follow.
        DataManager.MENU.webView6.imageResIds = new int[]{
                R.drawable.menu_internet08, R.drawable.internet08, R.drawable.internet08_ov,
                R.drawable.internet08_black, R.drawable.internet08_ov_black
        };

        // 新着用画像のID設定 //
        DataManager.MENU.coupon.newImageResIds = new int[]{
                R.drawable.menu_coupon_new, R.drawable.coupon_new, R.drawable.coupon_new_ov,
                R.drawable.coupon_new_black, R.drawable.coupon_new_ov_black
        };
        // newImageResIds is assigned only for coupon, coupon1, make, news, news2 and stamp. For
        // any entry whose newImageResIds is null, getMenuBasicImageBitmap with markAsNew falls
        // back to imageResIds and draws a mark on the result.
        DataManager.MENU.coupon1.newImageResIds = new int[]{
                R.drawable.menu_coupon_new, R.drawable.coupon_new, R.drawable.coupon_new_ov,
                R.drawable.coupon_new_black, R.drawable.coupon_new_ov_black
        };
        // Rows here keep the same five-slot order as imageResIds, because getIndex indexes both
        // arrays the same way.
        DataManager.MENU.make.newImageResIds = new int[]{
                R.drawable.menu_catalog_new, R.drawable.catalog_new, R.drawable.catalog_new_ov,
                R.drawable.catalog_new_black, R.drawable.catalog_new_ov_black
        };
        // news and news2 share artwork here, as they do in imageResIds.
        DataManager.MENU.news.newImageResIds = new int[]{
                R.drawable.menu_news_new, R.drawable.news_new, R.drawable.news_new_ov,
                R.drawable.news_new_black, R.drawable.news_new_ov_black
        };
        DataManager.MENU.news2.newImageResIds = new int[]{
                R.drawable.menu_news_new, R.drawable.news_new, R.drawable.news_new_ov,
                R.drawable.news_new_black, R.drawable.news_new_ov_black
        };
        // Last new-artwork row; giving another entry one needs all five _new variants in the
        // standard order, or a higher slot is missing when getIndex reaches it.
        DataManager.MENU.stamp.newImageResIds = new int[]{
                R.drawable.menu_stamp_new, R.drawable.stamp_new, R.drawable.stamp_new_ov,
                R.drawable.stamp_new_black, R.drawable.stamp_new_ov_black
        };

    }

    /**
     * The ordinals matter: getIndex returns them directly (VERTICAL 0, LOWER 1, LOWER_OV 2) as
     * slots of the five-slot rows, so reordering or inserting constants changes which picture is
     * decoded.
     */
    public enum Purpose {
        /**
         * 縦型メニュー用
         */
        VERTICAL,
        /**
         * 下メニュー用
         */
        LOWER,
        /**
         * 下メニュー用(ov画像)
         */
        LOWER_OV
    }

    /**
     * Maps a purpose to the measured icon width; LOWER and LOWER_OV share one width because both
     * read the home drawable's size.
     */
    private static int getIconWidth(Purpose purpose) {
        // Switching on a null purpose throws NullPointerException before any case runs.
        switch (purpose) {
            case VERTICAL:
                return verticalIconWidth;
            case LOWER:
            case LOWER_OV:
                // LOWER falls through to this return, the same one LOWER_OV uses.
                return lowerIconWidth;
        }
        // Each current constant returns above, so this throw only meets the compiler's need for a
        // result on every path; a Purpose constant added without a case here would reach it.
        throw new IllegalArgumentException();
    }

    /**
     * Same mapping as getIconWidth, for height; the download callbacks call it for both sides of
     * their first scaling step.
     */
    private static int getIconHeight(Purpose purpose) {
        switch (purpose) {
            case VERTICAL:
                return verticalIconHeight;
            case LOWER:
            case LOWER_OV:
                return lowerIconHeight;
        }
        // Reached only by a Purpose constant added without a case in this switch.
        throw new IllegalArgumentException();
    }

    /**
     * 計5種の画像リソースを含む配列の内容を、目的(Purpose)および
     * テーマ色に適した値を取得するためのインデックスに変換する。
     *
     * @param purpose 目的
     * @return 目的やテーマに適した画像リソース取得のためのインデックス
     */
    private static int getIndex(Purpose purpose) {
        // VERTICAL ignores the theme, because slot 0 is the only vertical picture in each row and
        // no black vertical slot exists.
        switch (purpose) {
            case VERTICAL:
                return purpose.ordinal();// 0:メニュー
            default:
                // Read on every call, so a theme change affects the next decode. A null themeColor
                // makes the String switch below throw NullPointerException.
                final String themeColor = EBookEnterpr.themeColor;
                // 白テーマのときは黒用画像(+2)を使う
                int mcolor = -1;
                // A String switch compares with equals, so values such as "White" or "white "
                // leave the normal images in place.
                switch (themeColor) {
                    case "white":
                        mcolor = 0;
                        break;
                    default:
                        break;
                }
                // Non-white themes return the ordinal unchanged: LOWER gives slot 1 and LOWER_OV
                // gives slot 2.
                if (mcolor != 0) {
                    return purpose.ordinal();
                }
                // The white theme shifts to the black variants: LOWER gives 1 + 2 = 3 (_black) and
                // LOWER_OV gives 2 + 2 = 4 (_ov_black).
                return purpose.ordinal() + 2;
        }
    }

    /**
     * Returns a new bitmap carrying a mark decoded from resources in its top-right corner; the
     * bitmap passed in is not drawn on.
     */
    private static Bitmap createBitmapMarkedNew(Bitmap bitmap, Purpose purpose) {
        // A Canvas can only draw into a mutable bitmap, and BitmapFactory returns immutable
        // bitmaps by default, so the copy is made with isMutable true and all drawing goes to that
        // copy.
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        int noticeResId;
        // Each icon family has its own mark resource: menu_n for the vertical menu and n for both
        // lower purposes.
        switch (purpose) {
            case VERTICAL:
                noticeResId = R.drawable.menu_n;
                break;
            case LOWER_OV:
            case LOWER:
                noticeResId = R.drawable.n;
                break;
            default:
                // Not reached by the three current constants; a null purpose has already thrown
                // NullPointerException at the switch.
                throw new IllegalArgumentException();
        }
        // The mark is decoded again on every call rather than kept between calls.
        final Bitmap mark = BitmapFactory.decodeResource(EBookApplication.getInstance()
                .getResources(), noticeResId);
        // The canvas wraps the copy, so drawing on it changes result.
        final Canvas canvas = new Canvas(result);
        // Aligns the mark's right edge with the icon's right edge at the top. For a 120-pixel-wide
        // icon and a 30-pixel-wide mark, the mark is drawn at x = 90, y = 0. A mark wider than the
        // icon gets a negative x and its left part is clipped; the null Paint draws with default
        // settings.
        canvas.drawBitmap(mark, result.getWidth() - mark.getWidth(), 0f, null);
        return result;
    }

    /**
     * デフォルトの基本メニュー画像を取得する。
     *
     * @param menu 対象メニュー
     * @param purpose 目的
     * @param markAsNew 新着とみなすか
     * @return 画像。引数menuがnullの場合はnullが返される。
     */
    public static Bitmap getMenuBasicImageBitmap(DataManager.MENU menu, Purpose purpose, boolean markAsNew) {
        // A null menu is the only case that returns null; a null purpose still throws later,
        // inside getIndex.
        if (menu == null) {
            return null;
        }
        // Holds the row to try first: newImageResIds when markAsNew is set, imageResIds otherwise.
        final int[] newImageResIds = markAsNew ? menu.newImageResIds : menu.imageResIds;
        // needMark is true when that first-choice row is null, which with markAsNew means the
        // entry has no dedicated new artwork and needs a drawn mark instead.
        final boolean needMark = newImageResIds == null;
        // Example: with markAsNew and VERTICAL, an entry whose newImageResIds is null, such as
        // home, decodes menu_home and then gets menu_n drawn on it. With markAsNew, LOWER and a
        // non-white theme, coupon decodes coupon_new directly.
        final int[] imageResIds = needMark ? menu.imageResIds : newImageResIds;
        // Decoded at the resource density and not scaled to the measured icon size, unlike the
        // fetched images in the thread methods.
        final Bitmap bitmap = BitmapFactory.decodeResource(
                EBookApplication.getInstance().getResources(),
                imageResIds[getIndex(purpose)]
        );
        // 'n'がついていない「新着」画像を取り扱うとき
        if (needMark) {
            // The marked copy is returned and the unmarked decode is not kept.
            return createBitmapMarkedNew(bitmap, purpose);
        }
        // Either the normal picture or the dedicated new artwork, returned exactly as decoded with
        // nothing drawn on it.
        return bitmap;
    }

    /**
     * 選択式メニュー画像のリソースID。
     */
    private static final int[][] SELECT_IMAGE_RES_IDS = {
            // 1..5
            {
                    R.drawable.menu_access_n01,
                    R.drawable.access_n01,
                    R.drawable.access_n01_ov,
                    R.drawable.access_n01_black,
                    R.drawable.access_n01_ov_black
            },
            {
                    R.drawable.menu_access_n02,
                    R.drawable.access_n02,
                    R.drawable.access_n02_ov,
                    R.drawable.access_n02_black,
                    R.drawable.access_n02_ov_black
            },
            {
                    R.drawable.menu_access_n03,
                    R.drawable.access_n03,
                    R.drawable.access_n03_ov,
                    R.drawable.access_n03_black,
                    R.drawable.access_n03_ov_black
            },
            {
                    R.drawable.menu_access_n04,
                    R.drawable.access_n04,
                    R.drawable.access_n04_ov,
                    R.drawable.access_n04_black,
                    R.drawable.access_n04_ov_black
            },
            {
                    R.drawable.menu_access_n05,
                    R.drawable.access_n05,
                    R.drawable.access_n05_ov,
                    R.drawable.access_n05_black,
                    R.drawable.access_n05_ov_black
            },
            // 6..10
            {
                    R.drawable.menu_cart_n01,
                    R.drawable.cart_n01,
                    R.drawable.cart_n01_ov,
                    R.drawable.cart_n01_black,
                    R.drawable.cart_n01_ov_black
            },
            {
                    R.drawable.menu_cart_n02,
                    R.drawable.cart_n02,
                    R.drawable.cart_n02_ov,
                    R.drawable.cart_n02_black,
                    R.drawable.cart_n02_ov_black
            },
            {
                    R.drawable.menu_cart_n03,
                    R.drawable.cart_n03,
                    R.drawable.cart_n03_ov,
                    R.drawable.cart_n03_black,
                    R.drawable.cart_n03_ov_black
            },
            {
                    R.drawable.menu_cart_n04,
                    R.drawable.cart_n04,
                    R.drawable.cart_n04_ov,
                    R.drawable.cart_n04_black,
                    R.drawable.cart_n04_ov_black
            },
            {
                    R.drawable.menu_cart_n05,
                    R.drawable.cart_n05,
                    R.drawable.cart_n05_ov,
                    R.drawable.cart_n05_black,
                    R.drawable.cart_n05_ov_black
            },
            // 11..15
            {
                    R.drawable.menu_catalog_n01,
                    R.drawable.catalog_n01,
                    R.drawable.catalog_n01_ov,
                    R.drawable.catalog_n01_black,
                    R.drawable.catalog_n01_ov_black
            },
            {
                    R.drawable.menu_catalog_n02,
                    R.drawable.catalog_n02,
                    R.drawable.catalog_n02_ov,
                    R.drawable.catalog_n02_black,
                    R.drawable.catalog_n02_ov_black
            },
            {
                    R.drawable.menu_catalog_n03,
                    R.drawable.catalog_n03,
                    R.drawable.catalog_n03_ov,
                    R.drawable.catalog_n03_black,
                    R.drawable.catalog_n03_ov_black
            },
            {
                    R.drawable.menu_catalog_n04,
                    R.drawable.catalog_n04,
                    R.drawable.catalog_n04_ov,
                    R.drawable.catalog_n04_black,
                    R.drawable.catalog_n04_ov_black
            },
            {
                    R.drawable.menu_catalog_n05,
                    R.drawable.catalog_n05,
                    R.drawable.catalog_n05_ov,
                    R.drawable.catalog_n05_black,
                    R.drawable.catalog_n05_ov_black
            },
            // 16..20
            {
                    R.drawable.menu_category_n01,
                    R.drawable.category_n01,
                    R.drawable.category_n01_ov,
                    R.drawable.category_n01_black,
                    R.drawable.category_n01_ov_black
            },
            {
                    R.drawable.menu_category_n02,
                    R.drawable.category_n02,
                    R.drawable.category_n02_ov,
                    R.drawable.category_n02_black,
                    R.drawable.category_n02_ov_black
            },
            {
                    R.drawable.menu_category_n03,
                    R.drawable.category_n03,
                    R.drawable.category_n03_ov,
                    R.drawable.category_n03_black,
                    R.drawable.category_n03_ov_black
            },
            {
                    R.drawable.menu_category_n04,
                    R.drawable.category_n04,
                    R.drawable.category_n04_ov,
                    R.drawable.category_n04_black,
                    R.drawable.category_n04_ov_black
            },
            {
                    R.drawable.menu_category_n05,
                    R.drawable.category_n05,
                    R.drawable.category_n05_ov,
                    R.drawable.category_n05_black,
                    R.drawable.category_n05_ov_black
            },
            // 21..25
            {
                    R.drawable.menu_ceo_n01,
                    R.drawable.ceo_n01,
                    R.drawable.ceo_n01_ov,
                    R.drawable.ceo_n01_black,
                    R.drawable.ceo_n01_ov_black
            },
            {
                    R.drawable.menu_ceo_n02,
                    R.drawable.ceo_n02,
                    R.drawable.ceo_n02_ov,
                    R.drawable.ceo_n02_black,
                    R.drawable.ceo_n02_ov_black
            },
            {
                    R.drawable.menu_ceo_n03,
                    R.drawable.ceo_n03,
                    R.drawable.ceo_n03_ov,
                    R.drawable.ceo_n03_black,
                    R.drawable.ceo_n03_ov_black
            },
            {
                    R.drawable.menu_ceo_n04,
                    R.drawable.ceo_n04,
                    R.drawable.ceo_n04_ov,
                    R.drawable.ceo_n04_black,
                    R.drawable.ceo_n04_ov_black
            },
            {
                    R.drawable.menu_ceo_n05,
                    R.drawable.ceo_n05,
                    R.drawable.ceo_n05_ov,
                    R.drawable.ceo_n05_black,
                    R.drawable.ceo_n05_ov_black
            },
            // 26..30
            {
                    R.drawable.menu_charge_n01,
                    R.drawable.charge_n01,
                    R.drawable.charge_n01_ov,
                    R.drawable.charge_n01_black,
                    R.drawable.charge_n01_ov_black
            },
            {
                    R.drawable.menu_charge_n02,
                    R.drawable.charge_n02,
                    R.drawable.charge_n02_ov,
                    R.drawable.charge_n02_black,
                    R.drawable.charge_n02_ov_black
            },
            {
                    R.drawable.menu_charge_n03,
                    R.drawable.charge_n03,
                    R.drawable.charge_n03_ov,
                    R.drawable.charge_n03_black,
                    R.drawable.charge_n03_ov_black
            },
            {
                    R.drawable.menu_charge_n04,
                    R.drawable.charge_n04,
                    R.drawable.charge_n04_ov,
                    R.drawable.charge_n04_black,
                    R.drawable.charge_n04_ov_black
            },
            {
                    R.drawable.menu_charge_n05,
                    R.drawable.charge_n05,
                    R.drawable.charge_n05_ov,
                    R.drawable.charge_n05_black,
                    R.drawable.charge_n05_ov_black
            },
            // 31..35
            {
                    R.drawable.menu_company_n01,
                    R.drawable.company_n01,
                    R.drawable.company_n01_ov,
                    R.drawable.company_n01_black,
                    R.drawable.company_n01_ov_black
            },
            {
                    R.drawable.menu_company_n02,
                    R.drawable.company_n02,
                    R.drawable.company_n02_ov,
                    R.drawable.company_n02_black,
                    R.drawable.company_n02_ov_black
            },
            {
                    R.drawable.menu_company_n03,
                    R.drawable.company_n03,
                    R.drawable.company_n03_ov,
                    R.drawable.company_n03_black,
                    R.drawable.company_n03_ov_black
            },
            {
                    R.drawable.menu_company_n04,
                    R.drawable.company_n04,
                    R.drawable.company_n04_ov,
                    R.drawable.company_n04_black,
                    R.drawable.company_n04_ov_black
            },
            {
                    R.drawable.menu_company_n05,
                    R.drawable.company_n05,
                    R.drawable.company_n05_ov,
                    R.drawable.company_n05_black,
                    R.drawable.company_n05_ov_black
            },
            // 36..40
            {
                    R.drawable.menu_coupon_n01,
                    R.drawable.coupon_n01,
                    R.drawable.coupon_n01_ov,
                    R.drawable.coupon_n01_black,
                    R.drawable.coupon_n01_ov_black
            },
            {
                    R.drawable.menu_coupon_n02,
                    R.drawable.coupon_n02,
                    R.drawable.coupon_n02_ov,
                    R.drawable.coupon_n02_black,
                    R.drawable.coupon_n02_ov_black
            },
            {
                    R.drawable.menu_coupon_n03,
                    R.drawable.coupon_n03,
                    R.drawable.coupon_n03_ov,
                    R.drawable.coupon_n03_black,
                    R.drawable.coupon_n03_ov_black
            },
            {
                    R.drawable.menu_coupon_n04,
                    R.drawable.coupon_n04,
                    R.drawable.coupon_n04_ov,
                    R.drawable.coupon_n04_black,
                    R.drawable.coupon_n04_ov_black
            },
            {
                    R.drawable.menu_coupon_n05,
                    R.drawable.coupon_n05,
                    R.drawable.coupon_n05_ov,
                    R.drawable.coupon_n05_black,
                    R.drawable.coupon_n05_ov_black
            },
            // 41..45
            {
                    R.drawable.menu_employee_n01,
                    R.drawable.employee_n01,
                    R.drawable.employee_n01_ov,
                    R.drawable.employee_n01_black,
                    R.drawable.employee_n01_ov_black
            },
            {
                    R.drawable.menu_employee_n02,
                    R.drawable.employee_n02,
                    R.drawable.employee_n02_ov,
                    R.drawable.employee_n02_black,
                    R.drawable.employee_n02_ov_black
            },
            {
                    R.drawable.menu_employee_n03,
                    R.drawable.employee_n03,
                    R.drawable.employee_n03_ov,
                    R.drawable.employee_n03_black,
                    R.drawable.employee_n03_ov_black
            },
            {
                    R.drawable.menu_employee_n04,
                    R.drawable.employee_n04,
                    R.drawable.employee_n04_ov,
                    R.drawable.employee_n04_black,
                    R.drawable.employee_n04_ov_black
            },
            {
                    R.drawable.menu_employee_n05,
                    R.drawable.employee_n05,
                    R.drawable.employee_n05_ov,
                    R.drawable.employee_n05_black,
                    R.drawable.employee_n05_ov_black
            },
            // 46..50
            {
                    R.drawable.menu_estimate_n01,
                    R.drawable.estimate_n01,
                    R.drawable.estimate_n01_ov,
                    R.drawable.estimate_n01_black,
                    R.drawable.estimate_n01_ov_black
            },
            {
                    R.drawable.menu_estimate_n02,
                    R.drawable.estimate_n02,
                    R.drawable.estimate_n02_ov,
                    R.drawable.estimate_n02_black,
                    R.drawable.estimate_n02_ov_black
            },
            {
                    R.drawable.menu_estimate_n03,
                    R.drawable.estimate_n03,
                    R.drawable.estimate_n03_ov,
                    R.drawable.estimate_n03_black,
                    R.drawable.estimate_n03_ov_black
            },
            {
                    R.drawable.menu_estimate_n04,
                    R.drawable.estimate_n04,
                    R.drawable.estimate_n04_ov,
                    R.drawable.estimate_n04_black,
                    R.drawable.estimate_n04_ov_black
            },
            {
                    R.drawable.menu_estimate_n05,
                    R.drawable.estimate_n05,
                    R.drawable.estimate_n05_ov,
                    R.drawable.estimate_n05_black,
                    R.drawable.estimate_n05_ov_black
            },
            // 51..55
            {
                    R.drawable.menu_favor_n01,
                    R.drawable.favor_n01,
                    R.drawable.favor_n01_ov,
                    R.drawable.favor_n01_black,
                    R.drawable.favor_n01_ov_black
            },
            {
                    R.drawable.menu_favor_n02,
                    R.drawable.favor_n02,
                    R.drawable.favor_n02_ov,
                    R.drawable.favor_n02_black,
                    R.drawable.favor_n02_ov_black
            },
            {
                    R.drawable.menu_favor_n03,
                    R.drawable.favor_n03,
                    R.drawable.favor_n03_ov,
                    R.drawable.favor_n03_black,
                    R.drawable.favor_n03_ov_black
            },
            {
                    R.drawable.menu_favor_n04,
                    R.drawable.favor_n04,
                    R.drawable.favor_n04_ov,
                    R.drawable.favor_n04_black,
                    R.drawable.favor_n04_ov_black
            },
            {
                    R.drawable.menu_favor_n05,
                    R.drawable.favor_n05,
                    R.drawable.favor_n05_ov,
                    R.drawable.favor_n05_black,
                    R.drawable.favor_n05_ov_black
            },
            // 56..60
            {
                    R.drawable.menu_gallery_n01,
                    R.drawable.gallery_n01,
                    R.drawable.gallery_n01_ov,
                    R.drawable.gallery_n01_black,
                    R.drawable.gallery_n01_ov_black
            },
            {
                    R.drawable.menu_gallery_n02,
                    R.drawable.gallery_n02,
                    R.drawable.gallery_n02_ov,
                    R.drawable.gallery_n02_black,
                    R.drawable.gallery_n02_ov_black
            },
            {
                    R.drawable.menu_gallery_n03,
                    R.drawable.gallery_n03,
                    R.drawable.gallery_n03_ov,
                    R.drawable.gallery_n03_black,
                    R.drawable.gallery_n03_ov_black
            },
            {
                    R.drawable.menu_gallery_n04,
                    R.drawable.gallery_n04,
                    R.drawable.gallery_n04_ov,
                    R.drawable.gallery_n04_black,
                    R.drawable.gallery_n04_ov_black
            },
            {
                    R.drawable.menu_gallery_n05,
                    R.drawable.gallery_n05,
                    R.drawable.gallery_n05_ov,
                    R.drawable.gallery_n05_black,
                    R.drawable.gallery_n05_ov_black
            },
            // 61..65
            {
                    R.drawable.menu_history_n01,
                    R.drawable.history_n01,
                    R.drawable.history_n01_ov,
                    R.drawable.history_n01_black,
                    R.drawable.history_n01_ov_black
            },
            {
                    R.drawable.menu_history_n02,
                    R.drawable.history_n02,
                    R.drawable.history_n02_ov,
                    R.drawable.history_n02_black,
                    R.drawable.history_n02_ov_black
            },
            {
                    R.drawable.menu_history_n03,
                    R.drawable.history_n03,
                    R.drawable.history_n03_ov,
                    R.drawable.history_n03_black,
                    R.drawable.history_n03_ov_black
            },
            {
                    R.drawable.menu_history_n04,
                    R.drawable.history_n04,
                    R.drawable.history_n04_ov,
                    R.drawable.history_n04_black,
                    R.drawable.history_n04_ov_black
            },
            {
                    R.drawable.menu_history_n05,
                    R.drawable.history_n05,
                    R.drawable.history_n05_ov,
                    R.drawable.history_n05_black,
                    R.drawable.history_n05_ov_black
            },
            // 66..70
            {
                    R.drawable.menu_home_n01,
                    R.drawable.home_n01,
                    R.drawable.home_n01_ov,
                    R.drawable.home_n01_black,
                    R.drawable.home_n01_ov_black
            },
            {
                    R.drawable.menu_home_n02,
                    R.drawable.home_n02,
                    R.drawable.home_n02_ov,
                    R.drawable.home_n02_black,
                    R.drawable.home_n02_ov_black
            },
            {
                    R.drawable.menu_home_n03,
                    R.drawable.home_n03,
                    R.drawable.home_n03_ov,
                    R.drawable.home_n03_black,
                    R.drawable.home_n03_ov_black
            },
            {
                    R.drawable.menu_home_n04,
                    R.drawable.home_n04,
                    R.drawable.home_n04_ov,
                    R.drawable.home_n04_black,
                    R.drawable.home_n04_ov_black
            },
            {
                    R.drawable.menu_home_n05,
                    R.drawable.home_n05,
                    R.drawable.home_n05_ov,
                    R.drawable.home_n05_black,
                    R.drawable.home_n05_ov_black
            },
            // 71..75
            {
                    R.drawable.menu_idcard_n01,
                    R.drawable.idcard_n01,
                    R.drawable.idcard_n01_ov,
                    R.drawable.idcard_n01_black,
                    R.drawable.idcard_n01_ov_black
            },
            {
                    R.drawable.menu_idcard_n02,
                    R.drawable.idcard_n02,
                    R.drawable.idcard_n02_ov,
                    R.drawable.idcard_n02_black,
                    R.drawable.idcard_n02_ov_black
            },
            {
                    R.drawable.menu_idcard_n03,
                    R.drawable.idcard_n03,
                    R.drawable.idcard_n03_ov,
                    R.drawable.idcard_n03_black,
                    R.drawable.idcard_n03_ov_black
            },
            {
                    R.drawable.menu_idcard_n04,
                    R.drawable.idcard_n04,
                    R.drawable.idcard_n04_ov,
                    R.drawable.idcard_n04_black,
                    R.drawable.idcard_n04_ov_black
            },
            {
                    R.drawable.menu_idcard_n05,
                    R.drawable.idcard_n05,
                    R.drawable.idcard_n05_ov,
                    R.drawable.idcard_n05_black,
                    R.drawable.idcard_n05_ov_black
            },
            // 76..80
            {
                    R.drawable.menu_identity_n01,
                    R.drawable.identity_n01,
                    R.drawable.identity_n01_ov,
                    R.drawable.identity_n01_black,
                    R.drawable.identity_n01_ov_black
            },
            {
                    R.drawable.menu_identity_n02,
                    R.drawable.identity_n02,
                    R.drawable.identity_n02_ov,
                    R.drawable.identity_n02_black,
                    R.drawable.identity_n02_ov_black
            },
            {
                    R.drawable.menu_identity_n03,
                    R.drawable.identity_n03,
                    R.drawable.identity_n03_ov,
                    R.drawable.identity_n03_black,
                    R.drawable.identity_n03_ov_black
            },
            {
                    R.drawable.menu_identity_n04,
                    R.drawable.identity_n04,
                    R.drawable.identity_n04_ov,
                    R.drawable.identity_n04_black,
                    R.drawable.identity_n04_ov_black
            },
            {
                    R.drawable.menu_identity_n05,
                    R.drawable.identity_n05,
                    R.drawable.identity_n05_ov,
                    R.drawable.identity_n05_black,
                    R.drawable.identity_n05_ov_black
            },
            // 81..85
            {
                    R.drawable.menu_internet_n01,
                    R.drawable.internet_n01,
                    R.drawable.internet_n01_ov,
                    R.drawable.internet_n01_black,
                    R.drawable.internet_n01_ov_black
            },
            {
                    R.drawable.menu_internet_n02,
                    R.drawable.internet_n02,
                    R.drawable.internet_n02_ov,
                    R.drawable.internet_n02_black,
                    R.drawable.internet_n02_ov_black
            },
            {
                    R.drawable.menu_internet_n03,
                    R.drawable.internet_n03,
                    R.drawable.internet_n03_ov,
                    R.drawable.internet_n03_black,
                    R.drawable.internet_n03_ov_black
            },
            {
                    R.drawable.menu_internet_n04,
                    R.drawable.internet_n04,
                    R.drawable.internet_n04_ov,
                    R.drawable.internet_n04_black,
                    R.drawable.internet_n04_ov_black
            },
            {
                    R.drawable.menu_internet_n05,
                    R.drawable.internet_n05,
                    R.drawable.internet_n05_ov,
                    R.drawable.internet_n05_black,
                    R.drawable.internet_n05_ov_black
            },
            // 86..90
            {
                    R.drawable.menu_introbusiness_n01,
                    R.drawable.introbusiness_n01,
                    R.drawable.introbusiness_n01_ov,
                    R.drawable.introbusiness_n01_black,
                    R.drawable.introbusiness_n01_ov_black
            },
            {
                    R.drawable.menu_introbusiness_n02,
                    R.drawable.introbusiness_n02,
                    R.drawable.introbusiness_n02_ov,
                    R.drawable.introbusiness_n02_black,
                    R.drawable.introbusiness_n02_ov_black
            },
            {
                    R.drawable.menu_introbusiness_n03,
                    R.drawable.introbusiness_n03,
                    R.drawable.introbusiness_n03_ov,
                    R.drawable.introbusiness_n03_black,
                    R.drawable.introbusiness_n03_ov_black
            },
            {
                    R.drawable.menu_introbusiness_n04,
                    R.drawable.introbusiness_n04,
                    R.drawable.introbusiness_n04_ov,
                    R.drawable.introbusiness_n04_black,
                    R.drawable.introbusiness_n04_ov_black
            },
            {
                    R.drawable.menu_introbusiness_n05,
                    R.drawable.introbusiness_n05,
                    R.drawable.introbusiness_n05_ov,
                    R.drawable.introbusiness_n05_black,
                    R.drawable.introbusiness_n05_ov_black
            },
            // 91..95
            {
                    R.drawable.menu_mail_n01,
                    R.drawable.mail_n01,
                    R.drawable.mail_n01_ov,
                    R.drawable.mail_n01_black,
                    R.drawable.mail_n01_ov_black
            },
            {
                    R.drawable.menu_mail_n02,
                    R.drawable.mail_n02,
                    R.drawable.mail_n02_ov,
                    R.drawable.mail_n02_black,
                    R.drawable.mail_n02_ov_black
            },
            {
                    R.drawable.menu_mail_n03,
                    R.drawable.mail_n03,
                    R.drawable.mail_n03_ov,
                    R.drawable.mail_n03_black,
                    R.drawable.mail_n03_ov_black
            },
            {
                    R.drawable.menu_mail_n04,
                    R.drawable.mail_n04,
                    R.drawable.mail_n04_ov,
                    R.drawable.mail_n04_black,
                    R.drawable.mail_n04_ov_black
            },
            {
                    R.drawable.menu_mail_n05,
                    R.drawable.mail_n05,
                    R.drawable.mail_n05_ov,
                    R.drawable.mail_n05_black,
                    R.drawable.mail_n05_ov_black
            },
            // 96..100
            {
                    R.drawable.menu_movie_n01,
                    R.drawable.movie_n01,
                    R.drawable.movie_n01_ov,
                    R.drawable.movie_n01_black,
                    R.drawable.movie_n01_ov_black
            },
            {
                    R.drawable.menu_movie_n02,
                    R.drawable.movie_n02,
                    R.drawable.movie_n02_ov,
                    R.drawable.movie_n02_black,
                    R.drawable.movie_n02_ov_black
            },
            {
                    R.drawable.menu_movie_n03,
                    R.drawable.movie_n03,
                    R.drawable.movie_n03_ov,
                    R.drawable.movie_n03_black,
                    R.drawable.movie_n03_ov_black
            },
            {
                    R.drawable.menu_movie_n04,
                    R.drawable.movie_n04,
                    R.drawable.movie_n04_ov,
                    R.drawable.movie_n04_black,
                    R.drawable.movie_n04_ov_black
            },
            {
                    R.drawable.menu_movie_n05,
                    R.drawable.movie_n05,
                    R.drawable.movie_n05_ov,
                    R.drawable.movie_n05_black,
                    R.drawable.movie_n05_ov_black
            },
            // 101..105
            {
                    R.drawable.menu_mybook_n01,
                    R.drawable.mybook_n01,
                    R.drawable.mybook_n01_ov,
                    R.drawable.mybook_n01_black,
                    R.drawable.mybook_n01_ov_black
            },
            {
                    R.drawable.menu_mybook_n02,
                    R.drawable.mybook_n02,
                    R.drawable.mybook_n02_ov,
                    R.drawable.mybook_n02_black,
                    R.drawable.mybook_n02_ov_black
            },
            {
                    R.drawable.menu_mybook_n03,
                    R.drawable.mybook_n03,
                    R.drawable.mybook_n03_ov,
                    R.drawable.mybook_n03_black,
                    R.drawable.mybook_n03_ov_black
            },
            {
                    R.drawable.menu_mybook_n04,
                    R.drawable.mybook_n04,
                    R.drawable.mybook_n04_ov,
                    R.drawable.mybook_n04_black,
                    R.drawable.mybook_n04_ov_black
            },
            {
                    R.drawable.menu_mybook_n05,
                    R.drawable.mybook_n05,
                    R.drawable.mybook_n05_ov,
                    R.drawable.mybook_n05_black,
                    R.drawable.mybook_n05_ov_black
            },
            // 106..110
            {
                    R.drawable.menu_news_n01,
                    R.drawable.news_n01,
                    R.drawable.news_n01_ov,
                    R.drawable.news_n01_black,
                    R.drawable.news_n01_ov_black
            },
            {
                    R.drawable.menu_news_n02,
                    R.drawable.news_n02,
                    R.drawable.news_n02_ov,
                    R.drawable.news_n02_black,
                    R.drawable.news_n02_ov_black
            },
            {
                    R.drawable.menu_news_n03,
                    R.drawable.news_n03,
                    R.drawable.news_n03_ov,
                    R.drawable.news_n03_black,
                    R.drawable.news_n03_ov_black
            },
            {
                    R.drawable.menu_news_n04,
                    R.drawable.news_n04,
                    R.drawable.news_n04_ov,
                    R.drawable.news_n04_black,
                    R.drawable.news_n04_ov_black
            },
            {
                    R.drawable.menu_news_n05,
                    R.drawable.news_n05,
                    R.drawable.news_n05_ov,
                    R.drawable.news_n05_black,
                    R.drawable.news_n05_ov_black
            },
            // 111..115
            {
                    R.drawable.menu_office_n01,
                    R.drawable.office_n01,
                    R.drawable.office_n01_ov,
                    R.drawable.office_n01_black,
                    R.drawable.office_n01_ov_black
            },
            {
                    R.drawable.menu_office_n02,
                    R.drawable.office_n02,
                    R.drawable.office_n02_ov,
                    R.drawable.office_n02_black,
                    R.drawable.office_n02_ov_black
            },
            {
                    R.drawable.menu_office_n03,
                    R.drawable.office_n03,
                    R.drawable.office_n03_ov,
                    R.drawable.office_n03_black,
                    R.drawable.office_n03_ov_black
            },
            {
                    R.drawable.menu_office_n04,
                    R.drawable.office_n04,
                    R.drawable.office_n04_ov,
                    R.drawable.office_n04_black,
                    R.drawable.office_n04_ov_black
            },
            {
                    R.drawable.menu_office_n05,
                    R.drawable.office_n05,
                    R.drawable.office_n05_ov,
                    R.drawable.office_n05_black,
                    R.drawable.office_n05_ov_black
            },
            // 116..120
            {
                    R.drawable.menu_onlineshopping_n01,
                    R.drawable.onlineshopping_n01,
                    R.drawable.onlineshopping_n01_ov,
                    R.drawable.onlineshopping_n01_black,
                    R.drawable.onlineshopping_n01_ov_black
            },
            {
                    R.drawable.menu_onlineshopping_n02,
                    R.drawable.onlineshopping_n02,
                    R.drawable.onlineshopping_n02_ov,
                    R.drawable.onlineshopping_n02_black,
                    R.drawable.onlineshopping_n02_ov_black
            },
            {
                    R.drawable.menu_onlineshopping_n03,
                    R.drawable.onlineshopping_n03,
                    R.drawable.onlineshopping_n03_ov,
                    R.drawable.onlineshopping_n03_black,
                    R.drawable.onlineshopping_n03_ov_black
            },
            {
                    R.drawable.menu_onlineshopping_n04,
                    R.drawable.onlineshopping_n04,
                    R.drawable.onlineshopping_n04_ov,
                    R.drawable.onlineshopping_n04_black,
                    R.drawable.onlineshopping_n04_ov_black
            },
            {
                    R.drawable.menu_onlineshopping_n05,
                    R.drawable.onlineshopping_n05,
                    R.drawable.onlineshopping_n05_ov,
                    R.drawable.onlineshopping_n05_black,
                    R.drawable.onlineshopping_n05_ov_black
            },
            // 121..125
            {
                    R.drawable.menu_qna_n01,
                    R.drawable.qna_n01,
                    R.drawable.qna_n01_ov,
                    R.drawable.qna_n01_black,
                    R.drawable.qna_n01_ov_black
            },
            {
                    R.drawable.menu_qna_n02,
                    R.drawable.qna_n02,
                    R.drawable.qna_n02_ov,
                    R.drawable.qna_n02_black,
                    R.drawable.qna_n02_ov_black
            },
            {
                    R.drawable.menu_qna_n03,
                    R.drawable.qna_n03,
                    R.drawable.qna_n03_ov,
                    R.drawable.qna_n03_black,
                    R.drawable.qna_n03_ov_black
            },
            {
                    R.drawable.menu_qna_n04,
                    R.drawable.qna_n04,
                    R.drawable.qna_n04_ov,
                    R.drawable.qna_n04_black,
                    R.drawable.qna_n04_ov_black
            },
            {
                    R.drawable.menu_qna_n05,
                    R.drawable.qna_n05,
                    R.drawable.qna_n05_ov,
                    R.drawable.qna_n05_black,
                    R.drawable.qna_n05_ov_black
            },
            // 126..130
            {
                    R.drawable.menu_reserv_n01,
                    R.drawable.reserv_n01,
                    R.drawable.reserv_n01_ov,
                    R.drawable.reserv_n01_black,
                    R.drawable.reserv_n01_ov_black
            },
            {
                    R.drawable.menu_reserv_n02,
                    R.drawable.reserv_n02,
                    R.drawable.reserv_n02_ov,
                    R.drawable.reserv_n02_black,
                    R.drawable.reserv_n02_ov_black
            },
            {
                    R.drawable.menu_reserv_n03,
                    R.drawable.reserv_n03,
                    R.drawable.reserv_n03_ov,
                    R.drawable.reserv_n03_black,
                    R.drawable.reserv_n03_ov_black
            },
            {
                    R.drawable.menu_reserv_n04,
                    R.drawable.reserv_n04,
                    R.drawable.reserv_n04_ov,
                    R.drawable.reserv_n04_black,
                    R.drawable.reserv_n04_ov_black
            },
            {
                    R.drawable.menu_reserv_n05,
                    R.drawable.reserv_n05,
                    R.drawable.reserv_n05_ov,
                    R.drawable.reserv_n05_black,
                    R.drawable.reserv_n05_ov_black
            },
            // 131..135
            {
                    R.drawable.menu_shop_n01,
                    R.drawable.shop_n01,
                    R.drawable.shop_n01_ov,
                    R.drawable.shop_n01_black,
                    R.drawable.shop_n01_ov_black
            },
            {
                    R.drawable.menu_shop_n02,
                    R.drawable.shop_n02,
                    R.drawable.shop_n02_ov,
                    R.drawable.shop_n02_black,
                    R.drawable.shop_n02_ov_black
            },
            {
                    R.drawable.menu_shop_n03,
                    R.drawable.shop_n03,
                    R.drawable.shop_n03_ov,
                    R.drawable.shop_n03_black,
                    R.drawable.shop_n03_ov_black
            },
            {
                    R.drawable.menu_shop_n04,
                    R.drawable.shop_n04,
                    R.drawable.shop_n04_ov,
                    R.drawable.shop_n04_black,
                    R.drawable.shop_n04_ov_black
            },
            {
                    R.drawable.menu_shop_n05,
                    R.drawable.shop_n05,
                    R.drawable.shop_n05_ov,
                    R.drawable.shop_n05_black,
                    R.drawable.shop_n05_ov_black
            },
            // 136..140
            {
                    R.drawable.menu_staff_n01,
                    R.drawable.staff_n01,
                    R.drawable.staff_n01_ov,
                    R.drawable.staff_n01_black,
                    R.drawable.staff_n01_ov_black
            },
            {
                    R.drawable.menu_staff_n02,
                    R.drawable.staff_n02,
                    R.drawable.staff_n02_ov,
                    R.drawable.staff_n02_black,
                    R.drawable.staff_n02_ov_black
            },
            {
                    R.drawable.menu_staff_n03,
                    R.drawable.staff_n03,
                    R.drawable.staff_n03_ov,
                    R.drawable.staff_n03_black,
                    R.drawable.staff_n03_ov_black
            },
            {
                    R.drawable.menu_staff_n04,
                    R.drawable.staff_n04,
                    R.drawable.staff_n04_ov,
                    R.drawable.staff_n04_black,
                    R.drawable.staff_n04_ov_black
            },
            {
                    R.drawable.menu_staff_n05,
                    R.drawable.staff_n05,
                    R.drawable.staff_n05_ov,
                    R.drawable.staff_n05_black,
                    R.drawable.staff_n05_ov_black
            },
            // 141..145
            {
                    R.drawable.menu_stamp_n01,
                    R.drawable.stamp_n01,
                    R.drawable.stamp_n01_ov,
                    R.drawable.stamp_n01_black,
                    R.drawable.stamp_n01_ov_black
            },
            {
                    R.drawable.menu_stamp_n02,
                    R.drawable.stamp_n02,
                    R.drawable.stamp_n02_ov,
                    R.drawable.stamp_n02_black,
                    R.drawable.stamp_n02_ov_black
            },
            {
                    R.drawable.menu_stamp_n03,
                    R.drawable.stamp_n03,
                    R.drawable.stamp_n03_ov,
                    R.drawable.stamp_n03_black,
                    R.drawable.stamp_n03_ov_black
            },
            {
                    R.drawable.menu_stamp_n04,
                    R.drawable.stamp_n04,
                    R.drawable.stamp_n04_ov,
                    R.drawable.stamp_n04_black,
                    R.drawable.stamp_n04_ov_black
            },
            {
                    R.drawable.menu_stamp_n05,
                    R.drawable.stamp_n05,
                    R.drawable.stamp_n05_ov,
                    R.drawable.stamp_n05_black,
                    R.drawable.stamp_n05_ov_black
            },
            // 146..150
            {
                    R.drawable.menu_tel_n01,
                    R.drawable.tel_n01,
                    R.drawable.tel_n01_ov,
                    R.drawable.tel_n01_black,
                    R.drawable.tel_n01_ov_black
            },
            {
                    R.drawable.menu_tel_n02,
                    R.drawable.tel_n02,
                    R.drawable.tel_n02_ov,
                    R.drawable.tel_n02_black,
                    R.drawable.tel_n02_ov_black
            },
            {
                    R.drawable.menu_tel_n03,
                    R.drawable.tel_n03,
                    R.drawable.tel_n03_ov,
                    R.drawable.tel_n03_black,
                    R.drawable.tel_n03_ov_black
            },
            {
                    R.drawable.menu_tel_n04,
                    R.drawable.tel_n04,
                    R.drawable.tel_n04_ov,
                    R.drawable.tel_n04_black,
                    R.drawable.tel_n04_ov_black
            },
            {
                    R.drawable.menu_tel_n05,
                    R.drawable.tel_n05,
                    R.drawable.tel_n05_ov,
                    R.drawable.tel_n05_black,
                    R.drawable.tel_n05_ov_black
            },
            // 151..155
            {
                    R.drawable.menu_facebook_n01,
                    R.drawable.facebook_n01,
                    R.drawable.facebook_n01_ov,
                    R.drawable.facebook_n01_black,
                    R.drawable.facebook_n01_ov_black
            },
            {
                    R.drawable.menu_facebook_n02,
                    R.drawable.facebook_n02,
                    R.drawable.facebook_n02_ov,
                    R.drawable.facebook_n02_black,
                    R.drawable.facebook_n02_ov_black
            },
            {
                    R.drawable.menu_facebook_n03,
                    R.drawable.facebook_n03,
                    R.drawable.facebook_n03_ov,
                    R.drawable.facebook_n03_black,
                    R.drawable.facebook_n03_ov_black
            },
            {
                    R.drawable.menu_facebook_n04,
                    R.drawable.facebook_n04,
                    R.drawable.facebook_n04_ov,
                    R.drawable.facebook_n04_black,
                    R.drawable.facebook_n04_ov_black
            },
            {
                    R.drawable.menu_facebook_n05,
                    R.drawable.facebook_n05,
                    R.drawable.facebook_n05_ov,
                    R.drawable.facebook_n05_black,
                    R.drawable.facebook_n05_ov_black
            },
            // 156..160
            {
                    R.drawable.menu_insta_n01,
                    R.drawable.insta_n01,
                    R.drawable.insta_n01_ov,
                    R.drawable.insta_n01_black,
                    R.drawable.insta_n01_ov_black
            },
            {
                    R.drawable.menu_insta_n02,
                    R.drawable.insta_n02,
                    R.drawable.insta_n02_ov,
                    R.drawable.insta_n02_black,
                    R.drawable.insta_n02_ov_black
            },
            {
                    R.drawable.menu_insta_n03,
                    R.drawable.insta_n03,
                    R.drawable.insta_n03_ov,
                    R.drawable.insta_n03_black,
                    R.drawable.insta_n03_ov_black
            },
            {
                    R.drawable.menu_insta_n04,
                    R.drawable.insta_n04,
                    R.drawable.insta_n04_ov,
                    R.drawable.insta_n04_black,
                    R.drawable.insta_n04_ov_black
            },
            {
                    R.drawable.menu_insta_n05,
                    R.drawable.insta_n05,
                    R.drawable.insta_n05_ov,
                    R.drawable.insta_n05_black,
                    R.drawable.insta_n05_ov_black
            },
            // 161..165
            {
                    R.drawable.menu_menu_n01,
                    R.drawable.menu_n01,
                    R.drawable.menu_n01_ov,
                    R.drawable.menu_n01_black,
                    R.drawable.menu_n01_ov_black
            },
            {
                    R.drawable.menu_menu_n02,
                    R.drawable.menu_n02,
                    R.drawable.menu_n02_ov,
                    R.drawable.menu_n02_black,
                    R.drawable.menu_n02_ov_black
            },
            {
                    R.drawable.menu_menu_n03,
                    R.drawable.menu_n03,
                    R.drawable.menu_n03_ov,
                    R.drawable.menu_n03_black,
                    R.drawable.menu_n03_ov_black
            },
            {
                    R.drawable.menu_menu_n04,
                    R.drawable.menu_n04,
                    R.drawable.menu_n04_ov,
                    R.drawable.menu_n04_black,
                    R.drawable.menu_n04_ov_black
            },
            {
                    R.drawable.menu_menu_n05,
                    R.drawable.menu_n05,
                    R.drawable.menu_n05_ov,
                    R.drawable.menu_n05_black,
                    R.drawable.menu_n05_ov_black
            },
            // 166..170
            {
                    R.drawable.menu_twitter_n01,
                    R.drawable.twitter_n01,
                    R.drawable.twitter_n01_ov,
                    R.drawable.twitter_n01_black,
                    R.drawable.twitter_n01_ov_black
            },
            {
                    R.drawable.menu_twitter_n02,
                    R.drawable.twitter_n02,
                    R.drawable.twitter_n02_ov,
                    R.drawable.twitter_n02_black,
                    R.drawable.twitter_n02_ov_black
            },
            {
                    R.drawable.menu_twitter_n03,
                    R.drawable.twitter_n03,
                    R.drawable.twitter_n03_ov,
                    R.drawable.twitter_n03_black,
                    R.drawable.twitter_n03_ov_black
            },
            {
                    R.drawable.menu_twitter_n04,
                    R.drawable.twitter_n04,
                    R.drawable.twitter_n04_ov,
                    R.drawable.twitter_n04_black,
                    R.drawable.twitter_n04_ov_black
            },
            {
                    R.drawable.menu_twitter_n05,
                    R.drawable.twitter_n05,
                    R.drawable.twitter_n05_ov,
                    R.drawable.twitter_n05_black,
                    R.drawable.twitter_n05_ov_black
            },
            // 171..175
            {
                    R.drawable.menu_sns_n01,
                    R.drawable.sns_n01,
                    R.drawable.sns_n01_ov,
                    R.drawable.sns_n01_black,
                    R.drawable.sns_n01_ov_black
            },
            {
                    R.drawable.menu_sns_n02,
                    R.drawable.sns_n02,
                    R.drawable.sns_n02_ov,
                    R.drawable.sns_n02_black,
                    R.drawable.sns_n02_ov_black
            },
            {
                    R.drawable.menu_sns_n03,
                    R.drawable.sns_n03,
                    R.drawable.sns_n03_ov,
                    R.drawable.sns_n03_black,
                    R.drawable.sns_n03_ov_black
            },
            {
                    R.drawable.menu_sns_n04,
                    R.drawable.sns_n04,
                    R.drawable.sns_n04_ov,
                    R.drawable.sns_n04_black,
                    R.drawable.sns_n04_ov_black
            },
            {
                    R.drawable.menu_sns_n05,
                    R.drawable.sns_n05,
                    R.drawable.sns_n05_ov,
                    R.drawable.sns_n05_black,
                    R.drawable.sns_n05_ov_black
            },
            // 176..180
            {
                    R.drawable.menu_html_n01,
                    R.drawable.html_n01,
                    R.drawable.html_n01_ov,
                    R.drawable.html_n01_black,
                    R.drawable.html_n01_ov_black
            },
            {
                    R.drawable.menu_html_n02,
                    R.drawable.html_n02,
                    R.drawable.html_n02_ov,
                    R.drawable.html_n02_black,
                    R.drawable.html_n02_ov_black
            },
            {
                    R.drawable.menu_html_n03,
                    R.drawable.html_n03,
                    R.drawable.html_n03_ov,
                    R.drawable.html_n03_black,
                    R.drawable.html_n03_ov_black
            },
            {
                    R.drawable.menu_html_n04,
                    R.drawable.html_n04,
                    R.drawable.html_n04_ov,
                    R.drawable.html_n04_black,
                    R.drawable.html_n04_ov_black
            },
            {
                    R.drawable.menu_html_n05,
                    R.drawable.html_n05,
                    R.drawable.html_n05_ov,
                    R.drawable.html_n05_black,
                    R.drawable.html_n05_ov_black
            },
    };

    /**
     * 選択式メニュー画像のリソースID。
     * 新着用
     */
    private static final int[][] SELECT_NEW_IMAGE_RES_IDS = new int[SELECT_IMAGE_RES_IDS.length][];

    static {
        // 10..14 //
        SELECT_NEW_IMAGE_RES_IDS[10] = new int[] {
                R.drawable.menu_catalog_n01_new,
                R.drawable.catalog_n01_new,
                R.drawable.catalog_n01_new_ov,
                R.drawable.catalog_n01_new_black,
                R.drawable.catalog_n01_new_ov_black
        };
        // This block fills SELECT_NEW_IMAGE_RES_IDS and must stay after that array's declaration,
        // which is itself sized from SELECT_IMAGE_RES_IDS, because static initializers and field
        // initializers run in source order.
        SELECT_NEW_IMAGE_RES_IDS[11] = new int[] {
                R.drawable.menu_catalog_n02_new,
                R.drawable.catalog_n02_new,
                R.drawable.catalog_n02_new_ov,
                R.drawable.catalog_n02_new_black,
                R.drawable.catalog_n02_new_ov_black
        };
        // Indices in this block are zero-based, one less than the one-based ranges commented on
        // SELECT_IMAGE_RES_IDS: rows 10 to 14 are selectIndex 11 to 15, the catalog group.
        SELECT_NEW_IMAGE_RES_IDS[12] = new int[] {
                R.drawable.menu_catalog_n03_new,
                R.drawable.catalog_n03_new,
                R.drawable.catalog_n03_new_ov,
                R.drawable.catalog_n03_new_black,
                R.drawable.catalog_n03_new_ov_black
        };
        // Each new row keeps the five-slot order of its normal row, so getIndex picks the matching
        // variant.
        SELECT_NEW_IMAGE_RES_IDS[13] = new int[] {
                R.drawable.menu_catalog_n04_new,
                R.drawable.catalog_n04_new,
                R.drawable.catalog_n04_new_ov,
                R.drawable.catalog_n04_new_black,
                R.drawable.catalog_n04_new_ov_black
        };
        // Row 14 closes the catalog group; row 15, the first category row, stays null.
        SELECT_NEW_IMAGE_RES_IDS[14] = new int[] {
                R.drawable.menu_catalog_n05_new,
                R.drawable.catalog_n05_new,
                R.drawable.catalog_n05_new_ov,
                R.drawable.catalog_n05_new_black,
                R.drawable.catalog_n05_new_ov_black
        };

        // 35..39 //
        SELECT_NEW_IMAGE_RES_IDS[35] = new int[] {
                R.drawable.menu_coupon_n01_new,
                R.drawable.coupon_n01_new,
                R.drawable.coupon_n01_new_ov,
                R.drawable.coupon_n01_new_black,
                R.drawable.coupon_n01_new_ov_black
        };
        // Rows 35 to 39 are the coupon group, selectIndex 36 to 40.
        SELECT_NEW_IMAGE_RES_IDS[36] = new int[] {
                R.drawable.menu_coupon_n02_new,
                R.drawable.coupon_n02_new,
                R.drawable.coupon_n02_new_ov,
                R.drawable.coupon_n02_new_black,
                R.drawable.coupon_n02_new_ov_black
        };
        // Third coupon row, matching coupon_n03 in the normal table.
        SELECT_NEW_IMAGE_RES_IDS[37] = new int[] {
                R.drawable.menu_coupon_n03_new,
                R.drawable.coupon_n03_new,
                R.drawable.coupon_n03_new_ov,
                R.drawable.coupon_n03_new_black,
                R.drawable.coupon_n03_new_ov_black
        };
        SELECT_NEW_IMAGE_RES_IDS[38] = new int[] {
                R.drawable.menu_coupon_n04_new,
                R.drawable.coupon_n04_new,
                R.drawable.coupon_n04_new_ov,
                R.drawable.coupon_n04_new_black,
                R.drawable.coupon_n04_new_ov_black
        };
        // Row 39 closes the coupon group.
        SELECT_NEW_IMAGE_RES_IDS[39] = new int[] {
                R.drawable.menu_coupon_n05_new,
                R.drawable.coupon_n05_new,
                R.drawable.coupon_n05_new_ov,
                R.drawable.coupon_n05_new_black,
                R.drawable.coupon_n05_new_ov_black
        };

        // 105..109 //
        SELECT_NEW_IMAGE_RES_IDS[105] = new int[] {
                R.drawable.menu_news_n01_new,
                R.drawable.news_n01_new,
                R.drawable.news_n01_new_ov,
                R.drawable.news_n01_new_black,
                R.drawable.news_n01_new_ov_black
        };
        // Rows 105 to 109 are the news group, selectIndex 106 to 110.
        SELECT_NEW_IMAGE_RES_IDS[106] = new int[] {
                R.drawable.menu_news_n02_new,
                R.drawable.news_n02_new,
                R.drawable.news_n02_new_ov,
                R.drawable.news_n02_new_black,
                R.drawable.news_n02_new_ov_black
        };
        SELECT_NEW_IMAGE_RES_IDS[107] = new int[] {
                R.drawable.menu_news_n03_new,
                R.drawable.news_n03_new,
                R.drawable.news_n03_new_ov,
                R.drawable.news_n03_new_black,
                R.drawable.news_n03_new_ov_black
        };
        SELECT_NEW_IMAGE_RES_IDS[108] = new int[] {
                R.drawable.menu_news_n04_new,
                R.drawable.news_n04_new,
                R.drawable.news_n04_new_ov,
                R.drawable.news_n04_new_black,
                R.drawable.news_n04_new_ov_black
        };
        // Row 109 closes the news group.
        SELECT_NEW_IMAGE_RES_IDS[109] = new int[] {
                R.drawable.menu_news_n05_new,
                R.drawable.news_n05_new,
                R.drawable.news_n05_new_ov,
                R.drawable.news_n05_new_black,
                R.drawable.news_n05_new_ov_black
        };

        // 140..144 //
        SELECT_NEW_IMAGE_RES_IDS[140] = new int[] {
                R.drawable.menu_stamp_n01_new,
                R.drawable.stamp_n01_new,
                R.drawable.stamp_n01_new_ov,
                R.drawable.stamp_n01_new_black,
                R.drawable.stamp_n01_new_ov_black
        };
        // Rows 140 to 144 are the stamp group, selectIndex 141 to 145. All rows not filled in this
        // block stay null, and getMenuSelectImageBitmap treats a null row as a request to draw the
        // mark on the normal image.
        SELECT_NEW_IMAGE_RES_IDS[141] = new int[] {
                R.drawable.menu_stamp_n02_new,
                R.drawable.stamp_n02_new,
                R.drawable.stamp_n02_new_ov,
                R.drawable.stamp_n02_new_black,
                R.drawable.stamp_n02_new_ov_black
        };
        SELECT_NEW_IMAGE_RES_IDS[142] = new int[] {
                R.drawable.menu_stamp_n03_new,
                R.drawable.stamp_n03_new,
                R.drawable.stamp_n03_new_ov,
                R.drawable.stamp_n03_new_black,
                R.drawable.stamp_n03_new_ov_black
        };
        SELECT_NEW_IMAGE_RES_IDS[143] = new int[] {
                R.drawable.menu_stamp_n04_new,
                R.drawable.stamp_n04_new,
                R.drawable.stamp_n04_new_ov,
                R.drawable.stamp_n04_new_black,
                R.drawable.stamp_n04_new_ov_black
        };
        // Last filled row; of the 180 rows, only these 20 hold dedicated new artwork.
        SELECT_NEW_IMAGE_RES_IDS[144] = new int[] {
                R.drawable.menu_stamp_n05_new,
                R.drawable.stamp_n05_new,
                R.drawable.stamp_n05_new_ov,
                R.drawable.stamp_n05_new_black,
                R.drawable.stamp_n05_new_ov_black
        };
    }

    /**
     * selectIndex is one-based, so 1 reads row 0; any value below 1 or above the 180 rows of the
     * tables returns null.
     */
    public static Bitmap getMenuSelectImageBitmap(int selectIndex, Purpose purpose, boolean markAsNew) {
        final int[] newImageResIds;
        // Only this first lookup is guarded; the catch turns an out-of-range selectIndex into a
        // null result instead of an exception.
        try {
            // Both tables have the same length, so any selectIndex accepted here is also valid for
            // the fallback lookup below.
            newImageResIds = markAsNew ? SELECT_NEW_IMAGE_RES_IDS[selectIndex - 1] : SELECT_IMAGE_RES_IDS[selectIndex - 1];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        // Every row of SELECT_IMAGE_RES_IDS is filled, so needMark can only be true when markAsNew
        // asked for a row that has no dedicated artwork.
        final boolean needMark = newImageResIds == null;
        // Example: selectIndex 1 with markAsNew and VERTICAL finds new row 0 null, so it decodes
        // menu_access_n01 and draws menu_n on it. selectIndex 12 with markAsNew, LOWER and the
        // white theme finds row 11 filled, and slot 3 gives catalog_n02_new_black.
        final int[] imageResIds = needMark ? SELECT_IMAGE_RES_IDS[selectIndex - 1] : newImageResIds;
        // getIndex always returns 0 to 4, which is within every five-slot row.
        final Bitmap bitmap = BitmapFactory.decodeResource(
                EBookApplication.getInstance().getResources(),
                imageResIds[getIndex(purpose)]
        );
        // 'n'がついていない「新着」画像を取り扱うとき
        if (needMark) {
            // The marked copy replaces the plain decode in the result.
            return createBitmapMarkedNew(bitmap, purpose);
        }
        return bitmap;
    }

    /**
     * Unlike getMenuSelectImageBitmap, this does not consult the resource tables. It passes
     * selectIndex and purpose as given to EBookAddData for the URL, then fits the returned image
     * to the measured icon size and marks it if asked before handing it to runnableOnUiThread.
     */
    public static void startThreadForMenuSelectImage(int selectIndex, Purpose purpose, boolean markAsNew, final EBookUtil.RunnableWithBitmapResponse runnableOnUiThread) {
        // The EBookAddData instance is read once; its URL and parameter methods are called
        // immediately below, not inside the callback.
        final EBookAddData addData = EBookAddData.getIns();
        // purpose and markAsNew are captured by the anonymous class, which compiles because
        // neither is reassigned in the method.
        final EBookUtil.RunnableWithBitmapResponse runnable = new EBookUtil.RunnableWithBitmapResponse() {
            @Override
            public boolean run(final Bitmap imageBitmap) {
                // 大きさを合わせるリサイズ処理
                final Bitmap scaled = Bitmap.createScaledBitmap(
                        imageBitmap,
                        getIconHeight(purpose),
                        getIconHeight(purpose),
                        true
                );
                // The first step above scales to a square whose sides both equal the icon height;
                // this call then receives the icon width and height. For example, a vertical icon
                // measured at 96 by 72 has the image scaled to 72 by 72 first, then passed here
                // with 96 and 72.
                final Bitmap resized = EBookUtil.createAnotherSizeBitmap(
                        scaled,
                        getIconWidth(purpose),
                        getIconHeight(purpose)
                );
                // A fetched image has no dedicated new variant, so markAsNew always means a drawn
                // mark in this path.
                final Bitmap finalBitmap;
                // 今回の目的が「新着」画像を取得するためだったとき
                if (markAsNew) {
                    // The mark is drawn after resizing, so it keeps its decoded size instead of
                    // being scaled with the image.
                    finalBitmap = createBitmapMarkedNew(resized, purpose);
                } else {
                    finalBitmap = resized;
                }
                // The caller's boolean is passed straight back as this callback's result.
                return runnableOnUiThread.run(finalBitmap);
            }
        };

        // URL and parameters come from EBookAddData, with null as the third argument and true as
        // the last. If the bitmap handed to the callback is null, createScaledBitmap throws.
        EBookUtil.startThreadForBitmapResponse(
                addData.getUrlMenuSelectImage(purpose, selectIndex),
                addData.getParamMenuSelectImage(),
                null,
                runnable,
                true
        );
    }

    /**
     * アップロード画像を取得し、アイコンの大きさに合わせて渡す。
     */
    public static void startThreadForMenuUploadImage(String id_name, Purpose purpose, boolean markAsNew, final EBookUtil.RunnableWithBitmapResponse runnableOnUiThread) {
        // Same flow as startThreadForMenuSelectImage, except that the URL is built from id_name by
        // getUrlImage and the parameters come from getParamImage.
        final EBookAddData addData = EBookAddData.getIns();
        // Captures purpose and markAsNew the same way as the select-image callback; neither is
        // reassigned.
        final EBookUtil.RunnableWithBitmapResponse runnable = new EBookUtil.RunnableWithBitmapResponse() {
            @Override
            public boolean run(final Bitmap imageBitmap) {
                // 大きさを合わせるリサイズ処理
                final Bitmap scaled = Bitmap.createScaledBitmap(
                        imageBitmap,
                        getIconHeight(purpose),
                        getIconHeight(purpose),
                        true
                );
                // Receives the height-sided square from the step above, together with the icon
                // width and height, in the same order as the select-image path.
                final Bitmap resized = EBookUtil.createAnotherSizeBitmap(
                        scaled,
                        getIconWidth(purpose),
                        getIconHeight(purpose)
                );
                // Holds either the resized image or its marked copy.
                final Bitmap finalBitmap;
                // 今回の目的が「新着」画像を取得するためだったときは
                // 'n'をつける
                if (markAsNew) {
                    // Drawn after resizing so the mark is not scaled along with the fetched image.
                    finalBitmap = createBitmapMarkedNew(resized, purpose);
                } else {
                    finalBitmap = resized;
                }
                // Whatever the caller's callback returns becomes this callback's result.
                return runnableOnUiThread.run(finalBitmap);
            }
        };

        // Only the URL and parameter source differ from the select-image call; the null and true
        // arguments are the same.
        EBookUtil.startThreadForBitmapResponse(
                addData.getUrlImage(id_name),
                addData.getParamImage(),
                null,
                runnable,
                true
        );
    }
}
