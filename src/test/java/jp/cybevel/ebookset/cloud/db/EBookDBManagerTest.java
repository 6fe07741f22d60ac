/*
 * Exercises the EBookDBManager and EPubDBManager singletons inside a Robolectric application,
 * writing rows through their insert and update methods and reading them back through their query
 * methods. Each test gets a manager from getInstance, and tearDown destroys it and clears
 * EBookData, so the next test has to call getInstance again. The second test repeats that
 * destroy-and-reopen pair partway through to show that opened-book rows survive a new instance.
 * Several getters are pinned to return null, not an empty list, once nothing matches.
 */
package jp.cybevel.ebookset.cloud.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;

/** The managers read back what the download, shelf, viewer and company-menu jobs write. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // EBookApplication does not compile yet
public class EBookDBManagerTest {
    /**
     * Robolectric's application context, from which every manager in these tests is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Dropping both singletons means the next test's getInstance builds a new manager instead
        // of reusing one bound to this test's application.
        EBookDBManager.destroy();
        EBookData.setInsNull();
    }

    @Test
    public void shelfRowsKeepTheirDownloadFlagThroughMoveAndDelete() {
        EBookDBManager db = EBookDBManager.getInstance(app);
        // The third argument is the shelf name, and the boolean becomes the download flag, read
        // back below as 1 or 0 from isDown and as true or false from isDownload.
        db.insertMyLib("b1", "本1", "MyBook1", "uid1", true);
        db.insertMyLib("b2", "本2", "MyBook1", "uid1", false);

        ArrayList<EBookMyLib> shelf = db.getMyLibList("MyBook1");
        // The shelf list is expected in insertion order, with b1 at index 0 and b2 at index 1.
        assertEquals("b1", shelf.get(0).getBookCode());
        assertEquals("本1", shelf.get(0).getTitle());
        assertEquals(1, shelf.get(0).isDown());
        assertEquals(0, shelf.get(1).isDown());
        assertTrue(db.isDownload("b1"));
        assertFalse(db.isDownload("b2"));
        // getMyLibFromAgent lists every code owned by the uid whatever its flag, while getDownList
        // keeps only flagged ones; an unknown uid yields null.
        assertEquals(Arrays.asList("b1", "b2"), db.getMyLibFromAgent("uid1"));
        assertEquals(Arrays.asList("b1"), db.getDownList("uid1"));
        assertNull(db.getMyLibFromAgent("uid2"));

        // moved to a named shelf, a book stays there when it is downloaded again
        db.updateMyLib(new String[] { "b1" }, "旅行");
        // Reinserting b1 under MyBook1 must change only its title, so MyBook1 then holds just b2.
        db.insertMyLib("b1", "本1 第2版", "MyBook1", "uid1", true);
        assertEquals(1, db.getMyLibList("MyBook1").size());
        assertEquals("本1 第2版", db.getMyLibList("旅行").get(0).getTitle());

        // Once every code is deleted, both shelves read as null and b1's download flag is gone.
        db.deleteMyLib(new String[] { "b1", "b2" });
        assertNull(db.getMyLibList("MyBook1"));
        assertNull(db.getMyLibList("旅行"));
        assertFalse(db.isDownload("b1"));
    }

    @Test
    public void fileStatesUptimesAndOpenedBooksGoWithTheBook() {
        EBookDBManager db = EBookDBManager.getInstance(app);
        db.insertPdf("p1", true);
        db.insertMs("m1", true, "report.docx");
        // Both uptimes use the same code, so only the later value, 200, remains and the list has
        // one row.
        db.insertUptime("p1", "100");
        db.insertUptime("p1", "200");
        // getMemIssueCode returns the stored code for p1 and -1 for a code that never had one.
        db.insertMemIssue("p1", 9002);
        db.insertNewExc("p1");
        assertTrue(db.isPdfDownload("p1"));
        assertEquals("report.docx", db.getFileMs("m1"));
        assertEquals("200", db.getUptimeList().get(0).getUptime());
        assertEquals(1, db.getUptimeList().size());
        assertEquals(9002, db.getMemIssueCode("p1"));
        assertEquals(-1, db.getMemIssueCode("m1"));

        // a missing Office file is marked as not downloaded
        db.insertMs("m1", false);
        assertFalse(db.isMsDownload("m1"));
        assertNull(db.getFileMs("m1"));

        // after a restart the opened books come back from the database
        EBookDBManager.destroy();
        EBookData.setInsNull();
        db = EBookDBManager.getInstance(app);
        db.initNewExcList();
        assertEquals(Arrays.asList("p1"), EBookData.getIns().getNewExcCodeTable());

        // deleteMyLibAll is expected to remove p1 from the opened-book, PDF, uptime and issue-code
        // records together.
        db.deleteMyLibAll("p1");
        db.initNewExcList();
        assertTrue(EBookData.getIns().getNewExcCodeTable().isEmpty());
        assertFalse(db.isPdfDownload("p1"));
        assertNull(db.getUptimeList());
        assertEquals(-1, db.getMemIssueCode("p1"));
    }

    @Test
    public void companyMenuCacheGivesBackEachRecordInOrderAndIsReplacedWhole() {
        EBookDBManager db = EBookDBManager.getInstance(app);
        // One record of each subtype, plus a DataBase with a null type holding JSON text, checks
        // that both the subclass and a null type survive the round trip.
        ArrayList<DataBase> list = new ArrayList<DataBase>(Arrays.asList(
                new DataBase(DATA_TYPE.single_label, "会社概要"),
                new DataSet(DATA_TYPE.data, "住所", "東京都"),
                new ImgFirstSet(DATA_TYPE.img_set_first, "a.jpg", "外観"),
                new LabelDate(DATA_TYPE.label_date, "創業", "1990"),
                new LatLong(DATA_TYPE.address_xy, "35.6", "139.7"),
                new DataBase(null, "{\"a\":1}")));
        db.insertEnterpriseData(app, MENU_TYPE.company_info, list);
        // A second menu type is stored, so the read below must filter by menu type.
        db.insertEnterpriseData(app, MENU_TYPE.store, new ArrayList<DataBase>(Arrays.asList(new DataBase(DATA_TYPE.label, "店舗"))));

        // back starts with a stale entry; processGetEnterpriseList has to clear it before filling,
        // which is why the size is 6 and not 7.
        ArrayList<DataBase> back = new ArrayList<DataBase>(Arrays.asList(new DataBase(null, "old")));
        db.processGetEnterpriseList(MENU_TYPE.company_info, back);
        assertEquals(6, back.size());
        assertEquals("会社概要", back.get(0).getData());
        assertEquals("東京都", ((DataSet) back.get(1)).getSecondData());
        assertEquals("外観", ((ImgFirstSet) back.get(2)).getImgLabel());
        assertEquals("1990", ((LabelDate) back.get(3)).getDate());
        assertEquals("139.7", ((LatLong) back.get(4)).getLongi());
        assertNull(back.get(5).getType());

        // Rewriting company_info with one record replaces the whole stored set rather than
        // appending to it.
        db.insertEnterpriseData(app, MENU_TYPE.company_info, new ArrayList<DataBase>(list.subList(0, 1)));
        db.processGetEnterpriseList(MENU_TYPE.company_info, back);
        assertEquals(1, back.size());
    }

    @Test
    public void epubLibraryRowRoundTrip() {
        EPubDBManager epub = EPubDBManager.getInstance(app);
        // The four booleans map in order to isImport, isNav, isFixedLay and isLand, as the
        // assertions below check.
        epub.insertMyLib("e1", true, true, false, true);
        epub.updateMyLibDir("e1", "rtl");
        assertTrue(epub.isImport("e1"));
        assertTrue(epub.isNav("e1"));
        assertFalse(epub.isFixedLay("e1"));
        assertTrue(epub.isLand("e1"));
        assertEquals("rtl", epub.getMyLibDirValue("e1"));

        // the same book again updates its row (unique code) instead of adding one
        epub.insertMyLib("e1", false, true, true, false);
        assertEquals(1, epub.getMyLibCount("MyBook1"));
        assertFalse(epub.isImport("e1"));

        // the spine comes back in number order past 9 files
        ArrayList<EPubFileData> files = new ArrayList<EPubFileData>();
        // Files are named p1 to p11; sorted as text, p10 would follow p1 at index 1, so finding
        // p10 at index 9 shows numeric ordering.
        for (int i = 1; i <= 11; i++) {
            files.add(new EPubFileData("t" + i, "OEBPS", "p" + i + ".xhtml"));
        }
        epub.insertFilelist("e1", files);
        assertEquals("p10.xhtml", epub.getFileList("e1").get(9).getFile());

        // Deleting the book also removes its file list, so getFileList then returns null.
        epub.deleteMyLib(new String[] { "e1" });
        assertEquals(0, epub.getMyLibCount());
        assertNull(epub.getFileList("e1"));
        // tearDown only destroys EBookDBManager, so this test destroys EPubDBManager itself.
        EPubDBManager.destroy();
    }
}
