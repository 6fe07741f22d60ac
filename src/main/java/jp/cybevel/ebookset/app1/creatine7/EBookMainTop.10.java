package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import java.util.Calendar;
import java.util.List;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EnterHpTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	private String previewTitle;
	public String userName;

	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST = new EnterpriseSceneList();

	// 表示モード
	private enum LAYOUT_TYPE {
		TOP,
		LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY,
		SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT,
		ENTERPRISE, QUICK
	}

	/**
	 * Resets the enterprise area to the scrollable view scrolled to the top and empties the
	 * content, top and bottom containers. Draw methods call this before adding views so nothing is
	 * left over from the previous scene.
	 */
	public void clearEnterprise(){
		layWebview.setVisibility(View.GONE);
		layEnterScv.setVisibility(View.VISIBLE);
		layEnterScv.setScrollY(0);
		mLinLayEnterContent.removeAllViews();
		mLaySubTop.removeAllViews();
		mLaySubBottom.removeAllViews();
	}

	/**
	 * Draws placeholder children for a scene of the given size under the given title, before its
	 * data arrives.
	 */
	public void drawEnterpriseTemp(String title, int size){
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(title);

		EnterpriseUtil.drawEnterpriseChildTemp(this
				, mInflater, mLinLayEnterContent, size);
	}

	private LayoutInflater mInflater;
	private LinearLayout layWebview;
    private ScrollView layEnterScv;
    private LinearLayout mLinLayEnterContent, mLaySubTop, mLaySubBottom;
    private TextView mTxtEnterTitle;
    private ImageButton mImgBtnConfirm;
    private ImageButton mImgBtnPlaceBack;

	/**
	 * Builds an enterprise scene from the shared enterprise data list. Extra controls such as
	 * back, confirm, bottom bars or the calendar depend on the menu type; a null menu draws only
	 * the list.
	 */
	private void drawEnterprise(DataManager.MENU_TYPE interfaceMenu) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);

		clearEnterprise();
		mTxtEnterTitle.setText(previewTitle);
        if (interfaceMenu != null) {
            if (interfaceMenu == DataManager.MENU_TYPE.place_of_business_testPage) {
                mImgBtnPlaceBack.setVisibility(View.VISIBLE);

            } else if (interfaceMenu == DataManager.MENU_TYPE.stamp_coupon) {
                mInflater.inflate(R.layout.lay_stamp_coupon_list_bottom, mLaySubBottom);
                ViewGroup child = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
                ((TextView) child.findViewById(R.id.textViewId)).setText(getStampUserId(this));
                child.findViewById(R.id.buttonIdChange).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialogInputStampUserId(interfaceMenu, R.string.stamp_id_change, getString(R.string.stamp_current_id_is_s_input_id_to_change, getStampUserId(EBookMainTop.this)));
                    }
                });
            } else if (interfaceMenu == DataManager.MENU_TYPE.qna_content) {
                mInflater.inflate(R.layout.lay_qna_button, mLaySubBottom);
                ViewGroup child = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
                child.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty placeholder entry is added before moving to the question scene,
                        // so the next scene has a list entry to render without going to the
                        // network.
                        EBookData.getIns().getEnterDataList().add(new DataBase(null, null));
                        ENTERPRISE_SCENE_LIST.performNextNoConnect(DataManager.MENU_TYPE.qna_question, previewTitle);
                    }
                });
            } else if (interfaceMenu == DataManager.MENU_TYPE.qna_question) {
                mImgBtnPlaceBack.setVisibility(View.VISIBLE);
                mImgBtnConfirm.setVisibility(View.VISIBLE);
				// The confirm button's handler is swapped per scene. It holds only while the
				// question form is shown, and it reads the title and content fields by id from the
				// current layout.
				onClickListenerImageButtonConfirm = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EBookUtil.hideSoftKeyboard(EBookMainTop.this);
						final String strTitle = ((EditText) findViewById(R.id.editTextTitle)).getText().toString().trim();
						final String strContent = ((EditText) findViewById(R.id.editTextContent)).getText().toString().trim();
						insertQuestion(strTitle, strContent);
					}
				};
            } else if (interfaceMenu == DataManager.MENU_TYPE.ceo1) {
                final List<DataBase> mList = EBookData.getIns().getEnterDataList();
                // For ceo1, the first list entry is drawn as a header in the top area and then
                // removed, so drawEnterpriseChild below only renders the rest. Removing it before
                // reading would drop the header.
                View layParagraph = EnterpriseUtil.getImgSetFirstParLay(mList.get(0), mInflater, this);
                layParagraph.setMinimumWidth(mLaySubTop.getWidth());
                // This changes the shared list in place, so drawing this menu twice in a row
                // removes two entries.
                mList.remove(0);
                mLaySubTop.addView(layParagraph);
            } else if (interfaceMenu == DataManager.MENU_TYPE.reser2_0and1) {
				addReser2_0CalendarView(mLaySubTop);

			} else if (interfaceMenu == DataManager.MENU_TYPE.store2_content) {
                mInflater.inflate(R.layout.lay_store2_content_bottom, mLaySubBottom);
                ViewGroup child = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
                child.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						startActivity(new Intent(EBookMainTop.this, EBookStore2MapActivity.class));
                    }
                });
            } else {
                // Any other menu that is not listed here keeps the default controls.
                switch (interfaceMenu) {
                    case stamp_coupon_detail:
                    case stamp_show_history:
                    case stamp_my_coupon:
                    case photogallery_1:
                        mImgBtnPlaceBack.setVisibility(View.VISIBLE);
                        break;
                }
            }

		}// if(interfaceMenu!=null)

        // Always runs after the menu-specific top and bottom views are set up, so the content sits
        // between them. It runs for a null menu as well.
        EnterpriseUtil.drawEnterpriseChild(this, mInflater, mLinLayEnterContent, EBookData.getIns().getEnterDataList(), interfaceMenu, previewTitle);
		
		// The user-name prompt only appears for menus that need a stamp user id, and only after
		// their content has been drawn.
		if (interfaceMenu != null && interfaceMenu.START_NEED_STAMP_USER_ID) {
			processAboutName();
		}
	}

	public void processAboutName() {
		// userName must be non-null here; an empty name opens the dialog that asks for one.
		if (userName.isEmpty()) {
			showDialogNoUserName();
		}
	}

    private void showDialogNoUserName() {
        View layRoot = getLayoutInflater().inflate(R.layout.dialog_stamp_insert_user_name, new LinearLayout(EBookMainTop.this));
        final Dialog DIALOG = new AlertDialog.Builder(EBookMainTop.this, R.style.pro_trans).setView(layRoot).show();

        final EditText EDIT_TEXT_NAME = (EditText) layRoot.findViewById(R.id.editTextName);
        EBookUtil.showSoftKeyboard(EDIT_TEXT_NAME);
        layRoot.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is passed along so it closes only after the server accepts the name;
                // on failure it stays open so the user can try again.
                runJsonEnterpriseTaskInsertUserName(EDIT_TEXT_NAME.getText().toString().trim(), DIALOG);
            }
        });
        layRoot.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DIALOG.cancel();
            }
        });
    }

    /**
     * Sends the entered name together with the stamp user id; an empty name is still sent.
     */
    private void runJsonEnterpriseTaskInsertUserName(String getUserName, final Dialog dialog) {
        new JsonEnterpriseTask(EBookMainTop.this, null, "insertUserName", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent != null) {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                } else {
                    dialog.cancel();
                }
            }

        }).execute(getUserName, EBookMainTop.getStampUserId(this));

    }

    private void insertQuestion(String strTitle, String strContent) {
        // Both fields are required after trimming; blank input does nothing and shows no message.
        if (strTitle == null || strTitle.isEmpty() || strContent == null || strContent.isEmpty()) {
            return;
        }
        JSONObject JsonUserInfo = new JSONObject();
        try {
            JsonUserInfo = new JSONObject();
            JsonUserInfo.put("b_title", strTitle);
            JsonUserInfo.put("b_content", strContent);
        } catch (JSONException e) {
            // put only throws for invalid keys or values, and these are fixed keys with string
            // values, so this wraps a case that should not occur.
            throw new IllegalArgumentException(e.getMessage());
        }
        final String infoJSon = JsonUserInfo.toString();
        new JsonEnterpriseTask(EBookMainTop.this, null, "qnaInsert", infoJSon, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent != null) {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                        default:
                            // Unlike the other callbacks, this toast is shown through the shared
                            // main instance rather than this activity.
                            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                            break;
                    }
                } else {
                    onSuccessInsertQuestion();
                }
            }
        }).execute();
    }

    private void onSuccessInsertQuestion() {
        // Going back one scene returns from the question form to the list before the success
        // dialog appears.
        ENTERPRISE_SCENE_LIST.performBack(1);
		showDialogQnaSuccessful();
    }

	private void showDialogQnaSuccessful() {
		new AlertDialog.Builder(this).setTitle(R.string.qna_notice).setMessage(R.string.qna_successful).show();
    }

    /**
     * idx is the question's identifier that is passed to the delete request once the user
     * confirms.
     */
    public void showDeleteQuestionConfirmDialog(final String idx) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteQuestion(idx);
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.qna_delete)
				.setMessage(R.string.qna_do_you_want_to_delete)
                .setPositiveButton(R.string.qna_ok, clickListener).setNegativeButton(R.string.qna_cancel, null).show();
    }

    private void deleteQuestion(String idx) {
        new JsonEnterpriseTask(EBookMainTop.this, null, "qnaDelete", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent != null) {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                } else {
                    // Refreshing reloads the current list so the deleted question disappears.
                    ENTERPRISE_SCENE_LIST.performRefresh();
					showDialogQnaSuccessful();
                }
            }

        }).execute(idx);
    }

	public View.OnClickListener onClickListenerImageButtonConfirm;

	/**
	 * Using a coupon takes two confirmations in a row before the request is sent.
	 */
	public void showUseStampCouponConfirmDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showUseStampCouponConfirmAgainDialog();
			}
		};
		new AlertDialog.Builder(this).setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice","string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon","string"))
				.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok","string"), clickListener)
				.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel","string"), null).show();
		// Stamp dialog texts come from the stamp theme's resources; default resources are restored
		// right after the dialog has been built and shown.
		EBookUtil.createNewDefaultResources(this);
	}

	private void showUseStampCouponConfirmAgainDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				useStampCoupon();
			}
		};
		new AlertDialog.Builder(this).setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice","string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon","string"))
				.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again","string"), clickListener)
				.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again","string"), null).show();
		EBookUtil.createNewDefaultResources(this);
	}

	private void useStampCoupon() {
		new JsonEnterpriseTask(EBookMainTop.this, null, "useCoupon", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent != null) {
					switch (failureContent) {
						case ALREADY_PROCESSED_DATA:
							// ALREADY_PROCESSED_DATA here means the coupon was already used, and
							// it gets its own message; every other failure shows the generic one.
							showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon","string"));
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				} else {
					new AlertDialog.Builder(EBookMainTop.this).setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice","string"))
							.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon","string")).show();
					ENTERPRISE_SCENE_LIST.performRefresh();
				}
				// Runs on both success and failure, so the default resources come back either way.
				EBookUtil.createNewDefaultResources(EBookMainTop.this);
			}
		}).execute();
	}

	private void addReser2_0CalendarView(ViewGroup viewGroup) {
		final MaterialCalendarView CALENDAR_VIEW = new MaterialCalendarView(this);
		viewGroup.addView(CALENDAR_VIEW);
		// Today is preselected, so the first list drawn shows today's date before the user taps
		// anything.
		CALENDAR_VIEW.setDateSelected(CalendarDay.today(), true);
		// A semi-transparent red: alpha 0x66 is about 40 percent opacity.
		CALENDAR_VIEW.setSelectionColor(0x66FF0000);
		CALENDAR_VIEW.post(new Runnable() {
			@Override
			public void run() {
				// Tile height is set after layout because the view's height is 0 until it has been
				// measured; posting defers the read until then. Each tile gets 2/21 of the height,
				// so a 1050 px view gives 100 px tiles.
				CALENDAR_VIEW.setTileHeight(CALENDAR_VIEW.getHeight()*2/21);
			}
		});
		CALENDAR_VIEW.addDecorators(
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return true;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new RelativeSizeSpan( 1.4f));
					}
				},
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.RED));
					}
				},
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.BLUE));
					}
				},
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return CalendarDay.today().equals(day);
					}

					@Override
					public void decorate(DayViewFacade view) {
						// Draws a 300x300 oval at about 20 percent opacity (alpha 0x33) blue,
						// which scales down as today's tile background.
						final Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
						final Canvas canvas = new Canvas(bitmap);
						final Paint paint = new Paint();
						paint.setColor(0x330000FF);
						canvas.drawOval(new RectF(0,0, bitmap.getWidth(), bitmap.getHeight()), paint);
						view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}
				},
				new DayViewDecorator() {
					private CalendarDay[] myDays;

					{
						final List<DataBase> mList = EBookData.getIns().getEnterDataList();
						int mListSize = mList.size();
						// The first three entries of the enterprise data list are not
						// reservations, so the array holds size minus 3 dates. A list of 5 entries
						// gives 2 days, taken from entries 3 and 4. Fewer than 3 entries makes the
						// size negative and the constructor throws.
						myDays = new CalendarDay[mListSize - 3];
						try {
							for(int i=3; i<mListSize; i++)
								myDays[i-3] = CalendarDay.from(EBookUtil.parseFromDateTimeString(new JSONObject(mList.get(i).getData()).getString("start")));
						} catch (JSONException e) {
							EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
						}
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
						for(CalendarDay myDay:myDays){
							if(myDay.equals(day)) return true;
						}
						return false;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan(10,Color.BLUE));
					}
				},
				new DayViewDecorator() {
                    private CalendarDay[] impossibleDays;

					{
                        try {
                            // Entry 0 of the enterprise data list holds a JSON array of date
                            // strings; these days get a red dot.
                            JSONArray JsonArr = new JSONArray(EBookData.getIns().getEnterDataList().get(0).getData());
                            impossibleDays = new CalendarDay[JsonArr.length()];
                            for(int i=0, size=JsonArr.length(); i<size; i++)
                                impossibleDays[i] = CalendarDay.from(EBookUtil.parseFromDateString(JsonArr.getString(i)));
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
                        for(CalendarDay impossibleDay:impossibleDays){
                            if(impossibleDay.equals(day)) return true;
						}
						return false;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan(10,Color.RED));
					}
				}
		);
		CALENDAR_VIEW.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
				// The selected date is stored in a shared static field that drawEnterpriseChild
				// reads to filter the reservations it shows.
				EnterpriseUtil.selectedReser2_0CalendarDateString
						= EBookUtil.getDateString(date.getDate());
				EnterpriseUtil.drawEnterpriseChild(EBookMainTop.this, mInflater, mLinLayEnterContent,
						EBookData.getIns().getEnterDataList(), DataManager.MENU_TYPE.reser2_0and1, previewTitle);
			}
		});
		// Starts the shared date at the preselected day (today) so the first draw has a date to
		// filter on.
		EnterpriseUtil.selectedReser2_0CalendarDateString
				= EBookUtil.getDateString(CALENDAR_VIEW.getSelectedDate().getDate());
	}

	public void onClickStore2Content(String strShopId) {
		new JsonEnterpriseTask(EBookMainTop.this, null, "getStore2Info", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent != null) {
					switch (failureContent) {
						case ALREADY_PROCESSED_DATA:
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				} else {
					startActivity(new Intent(EBookMainTop.this, EBookStore2DetailActivity.class));
				}
			}
		}).execute(strShopId);
	}

	public void startAR() {
		startActivity(new Intent(this, ARActivity.class));
	}

	/**
	 * The flag is set after the task starts, so it must be read only when the task finishes, not
	 * while it starts up.
	 */
	public void requestLink(final DataManager.MENU Type, String URL, boolean insideWebview) {
		new EnterHpTask(EBookMainTop.this, URL).execute(Type.toString());
		mustInsideWebview = insideWebview;
	}

	private boolean mustInsideWebview;
}
