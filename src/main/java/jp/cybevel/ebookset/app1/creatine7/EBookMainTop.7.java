package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {
    private int footerIndex = -1;
    private int mViewMode = 100;
    private boolean mIsLibList = false;
    private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;
    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
    private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;
    private String mLibMode;
    private ImageView mLayTop;
    private LinearLayout layYasu;
    private LinearLayout layOka;
    private ViewAnimator mLayHome;
    private View mLayLib;
    private View mLaySearch;
    private View mLayLineUp;
    private View mLayCate;
    private View mLayMove;
    private View mLayMovie;
    private View mLayBoard;
    private EditText mEditPageSearch;
    private ImageButton mImgBtnPlaceBack;
    private ImageButton mImgBtnConfirm;
    private ImageButton mImgBtnDisplay;
    private int mCurPageList = 1;
    private int mTotalPage = 1;
    private int mTotalPageLight = 1;
    private int mCurPage = 1;
    private int mTotalPageMyBook = 1;
    private int mCurPageMyBook = 1;
    private int mCurMoviePage;
    private int mMovieTotalPage;
    private EBookMenuDialog mMenuDialog;
    private View mLayBack;
    private boolean isFirst;
    private boolean isIntro;
    private boolean guide;
    private HashMap<String, Object> mapThemeColor;
    private boolean isVeticalMenu = false;
    private View mBtnBottomHome;
    private View mBtnBottomCompanyInfo;
    private View mBtnBottomLib;
    private View mBtnBottomMyBook;
    private View mLayEnterprise;

    private View mRelLibTopMenu;
    private View mRelMyLibTopMenu;
    private View mRelMyLibTopMenuEdit;
    TextView mTxtMainTitle;

    private void showDialogNeedPermissionActivateForBook() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The write settings screen exists from API 23; on older versions only the guide
                // toast is shown.
                if (Build.VERSION.SDK_INT >= 23) {
                    // Request code 1020 identifies the return from the write settings screen in
                    // onActivityResult.
                    startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS"), 1020);
                }
                showWriteSettingGuideToast();
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.permission_book_0)
                .setPositiveButton(R.string.permission_activate, listener)
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }

    private void showWriteSettingGuideToast() {
        // A throwaway LinearLayout is passed as parent so the toast layout's root layout
        // parameters are applied.
        View view = getLayoutInflater().inflate(R.layout.toast_write_settings, new LinearLayout(this));
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(EBookUtil.getLauncherIconResourceId(this));
        // The toast is built now but shown later from the delayed runnable, so it must be final
        // for the anonymous class.
        final Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        // Delay so the guide appears over the opened settings screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 1000L);
    }

    private void goMenuMybook() {
        // Remember the library type that was active before entering My Books, so the library
        // button can return to it; entering twice in a row must not overwrite it with LIB_MY.
        if (mLibType != LIB_TYPE.LIB_MY) {
            mPreLibType = mLibType;
        }
        setLayout(LAYOUT_TYPE.MYLIB);
        drawMyBooks(1);
    }

    private void processLibBtn() {
        // Catalogue content is set before the layout switch and redraw so the grid or list draws
        // from current data.
        this.setCatalogueContent();
        setLayout(LAYOUT_TYPE.LIBRARY);

        // Restores the library type saved by goMenuMybook; if that was LIB_MY nothing is redrawn
        // here beyond the catalogue content.
        mLibType = mPreLibType;
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (!mIsLibList)
                drawLibGridLight(mCurPage);
            else
                drawLibListLight(mCurPageList);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (!mIsLibList)
                drawLibGrid(mCurPage);
            else
                drawLibList(mCurPageList);
        }
        hideCheck();
    }

    /**
     * Paging left never goes below page 1; light and default libraries share mCurPage, while My
     * Books keeps its own page counter.
     */
    private void processBtnMoveLeft() {
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (mCurPage <= 1)
                mCurPage = 1;
            else
                mCurPage--;
            drawLibGridLight(mCurPage);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (mCurPage <= 1)
                mCurPage = 1;
            else
                mCurPage--;
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook <= 1)
                mCurPageMyBook = 1;
            else
                mCurPageMyBook--;
            drawMyBooks(mCurPageMyBook);
        }
    }

    /**
     * Paging right stops at the total for the active type, for example mCurPage 5 with
     * mTotalPageLight 5 stays at 5 and redraws it.
     */
    private void processBtnMoveRight() {
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (mCurPage >= mTotalPageLight)
                mCurPage = mTotalPageLight;
            else
                mCurPage++;
            drawLibGridLight(mCurPage);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (mCurPage >= mTotalPage)
                mCurPage = mTotalPage;
            else
                mCurPage++;
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook >= mTotalPageMyBook)
                mCurPageMyBook = mTotalPageMyBook;
            else
                mCurPageMyBook++;
            drawMyBooks(mCurPageMyBook);
        }
    }

    private void processBtnMoveUp() {
        // View mode 101 is the list display; any other mode pages the movie list instead of the
        // library list.
        if (mViewMode == 101) {
            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                mCurPageList--;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList--;
                drawLibList(mCurPageList);
            }
        } else {
            // Movie paging only redraws when the neighbouring page lies in 1..mMovieTotalPage;
            // mCurMoviePage itself is left to drawMovieList.
            int page = mCurMoviePage - 1;
            if (page >= 1 && page <= mMovieTotalPage)
                drawMovieList(page);
        }
    }

    private void processBtnMoveDown() {
        // Same split as moving up: list mode pages the library list, other modes page movies
        // within bounds.
        if (mViewMode == 101) {

            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                mCurPageList++;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList++;
                drawLibList(mCurPageList);
            }
        } else {
            int page = mCurMoviePage + 1;
            if (page >= 1 && page <= mMovieTotalPage)
                drawMovieList(page);
        }
    }

    // Toggles the library between grid (100) and list (101) display
    private void processBtnDisplay() {
        if (mViewMode == 100) {
            // The "base" theme swaps the button image, other themes use the selected state to show
            // the current display mode.
            if (EBookEnterpr.themeColor.equals("base")) {
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
            } else {
                mImgBtnDisplay.setSelected(true);
            }
            mViewMode = 101;
            // Switching display mode always restarts at page 1 of the new grid or list.
            if (mLibType == LIB_TYPE.LIB_LIGHT)
                drawLibListLight(1);
            else
                drawLibList(1);
        } else if (mViewMode == 101) {
            if (EBookEnterpr.themeColor.equals("base")) {
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
            } else {
                mImgBtnDisplay.setSelected(false);
            }
            mViewMode = 100;
            if (mLibType == LIB_TYPE.LIB_LIGHT)
                drawLibGridLight(1);
            else
                drawLibGrid(1);
        }
        // The main title is cleared after every display toggle.
        mTxtMainTitle.setText("");
    }

    /**
     * Shows the panel for the given layout type and hides the others, then updates footer button
     * state and records the mode in mLayoutMode.
     */
    private void setLayout(LAYOUT_TYPE pType) {
        switch (pType) {
            case TOP:
                // The top image is only made visible and drawn when isIntro is set.
                if (isIntro) {
                    mLayTop.setVisibility(View.VISIBLE);
                    drawTopImage();
                }
                // Extra panels shown only for specific accounts
                if(EBookCommonData.getIns().getuserId().equals("devuser01")){
                    layYasu.setVisibility(View.VISIBLE);
                }else{
                    layYasu.setVisibility(View.INVISIBLE);
                }
                if(EBookCommonData.getIns().getuserId().equals("devuser02")){
                    layOka.setVisibility(View.VISIBLE);
                }else{
                    layOka.setVisibility(View.INVISIBLE);
                }

                // Every other content panel and the back and confirm controls are hidden for the
                // top screen.
                mLayHome.setVisibility(View.GONE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                // A home template number above zero replaces the top image with the home animator,
                // whose child is only chosen after the home data task reports success.
                if (getHomeTemplateNumber() > 0) {
                    mLayTop.setVisibility(View.GONE);
                    mLayHome.setVisibility(View.VISIBLE);
                    new JsonEnterpriseTask(this, DataManager.MENU_TYPE.home_tp, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
                        @Override
                        public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
                            // A null failure content means the task succeeded; the template index
                            // is read again here, when the result arrives, rather than captured
                            // before the task starts.
                            if (content == null) {
                                mLayHome.setDisplayedChild(getHomeTemplateNumber());
                                HomeTemplateUtil.apply(mLayHome.getCurrentView());
                            }
                            else {
                                // Every failure kind currently gets the same toast, so a new
                                // failure value needs no extra case unless it should be reported
                                // differently.
                                switch (content) {
                                    default:
                                        EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                                        break;
                                }
                            }
                        }
                    }).execute();
                }
                break;
            case LIBRARY:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                // The library and My Books layouts keep the paging bar visible; only the top menu
                // row differs between them.
                mLayMove.setVisibility(View.VISIBLE);
                mRelMyLibTopMenuEdit.setVisibility(View.GONE);
                mRelMyLibTopMenu.setVisibility(View.GONE);
                mRelLibTopMenu.setVisibility(View.VISIBLE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case MYLIB:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                mRelMyLibTopMenuEdit.setVisibility(View.GONE);
                mRelMyLibTopMenu.setVisibility(View.VISIBLE);
                mRelLibTopMenu.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case MYLIB_EDIT:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                // Edit mode hides the paging bar and shows the edit menu row.
                mLayMove.setVisibility(View.GONE);
                mRelMyLibTopMenuEdit.setVisibility(View.VISIBLE);
                mRelMyLibTopMenu.setVisibility(View.GONE);
                mRelLibTopMenu.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case LINEUP:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.VISIBLE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                // mLibMode records which library sub screen is active; only lineup, category and
                // search set it.
                mLibMode = "lib_lineup";

                break;
            case CATEGORY:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.VISIBLE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                mLibMode = "lib_category";

                break;
            case SEARCH:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.INVISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.VISIBLE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                // The search field is cleared and focused before the keyboard is requested, so the
                // keyboard opens on an empty field.
                mEditPageSearch.setText("");
                mEditPageSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard open even though the focus was set
                // programmatically.
                imm.showSoftInput(mEditPageSearch, InputMethodManager.SHOW_FORCED);
                mLibMode = "lib_search";

                break;
            case MOVIE:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                // The movie layout reuses the paging bar together with the movie panel.
                mLayMove.setVisibility(View.VISIBLE);
                mLayMovie.setVisibility(View.VISIBLE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case BOARD:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.INVISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.VISIBLE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            // Company info changes no panels, but still runs the footer update and records the
            // mode below.
            case COMPANYINFO:

                break;
            case ENTERPRISE:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.VISIBLE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
        }

        mBtnBottomHome.setEnabled(true);
        mBtnBottomCompanyInfo.setEnabled(true);
        mBtnBottomLib.setEnabled(true);
        mBtnBottomMyBook.setEnabled(true);

        mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib .setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);

        // footerIndex is a one-shot marker: when it is set, only the vertical menu path highlights
        // the matching footer button, then the marker and isVeticalMenu are cleared so the next
        // layout change starts with all four buttons enabled and transparent.
        if (footerIndex != -1) {
            if (isVeticalMenu) {
                if (footerIndex == 0) {
                    mBtnBottomHome.setEnabled(false);
                    // A theme "color" string wins over an "image" resource id; with neither key
                    // present the selected button stays disabled but keeps its transparent
                    // background.
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomHome.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomHome.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }

                } else if (footerIndex == 1) {
                    mBtnBottomCompanyInfo.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomCompanyInfo.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomCompanyInfo.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 2) {
                    mBtnBottomLib.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomLib.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomLib.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 3) {
                    mBtnBottomMyBook.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomMyBook.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomMyBook.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                }
            }

            footerIndex = -1;
            isVeticalMenu = false;
        } else {
            // With no footer marker, the first call only records that setLayout has run once;
            // later calls repeat the reset of all footer buttons to enabled and transparent.
            if (!isFirst) {
                isFirst = true;
            } else {
                mBtnBottomHome.setEnabled(true);
                mBtnBottomCompanyInfo.setEnabled(true);
                mBtnBottomLib.setEnabled(true);
                mBtnBottomMyBook.setEnabled(true);

                mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomLib .setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // The mode is stored last, after all view changes for it.
        this.mLayoutMode = pType;
    }
    @Override
    public void closeMenuDialogAni() {
        // The dialog closes with its animation, using the guide flag, and the reference is dropped
        // so later calls do nothing.
        if (mMenuDialog != null) {
            mMenuDialog.closeMenuAni(guide);
            mMenuDialog = null;
        }
    }

    @Override
    public void closeMenuDialog() {

        // Dismisses without animation; the null check makes repeated calls harmless.
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    /**
     * LIB_MY marks My Books paging; the other two select which library grid or list is drawn.
     */
    private enum LIB_TYPE {
        LIB_DEFAULT, LIB_LIGHT, LIB_MY
    }

    private enum LAYOUT_TYPE {
        TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
    }
}
