/*
 * A button-driven chat screen that fetches reply cards and shows each card's messages and answer
 * buttons. onCreate runs an AutoChatTextTask, and its callback stores the returned Card as
 * currentCard and appends its data to the shared messages list. It then rebinds the list view and
 * scrolls to the last row. startRun waits 200 ms on a worker thread, then messages timeHandler,
 * which shows the button bar through displyButton. Tapping a button sends that button's ids
 * through requestAnswer, which repeats the same fetch, append and display cycle. Both paths must
 * set currentCard before the delayed message is handled, because displyButton reads it.
 */
package net.eltatra.doctor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.TieAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Card;
import net.eltatra.doctor.bean.MessageContent;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.AutoChatTextTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class TieXinHelpRobotActivity extends BaseActivity implements OnClickListener {

	@FieldOrdinal(R.id.tie_listview)
	private ListView tie_listview;
	@FieldOrdinal(R.id.about_btn_back)
	private ImageView about_btn_back;
	@FieldOrdinal(R.id.button1)
	private TextView button1;
	@FieldOrdinal(R.id.button2)
	private TextView button2;
	@FieldOrdinal(R.id.button3)
	private TextView button3;
	@FieldOrdinal(R.id.linearlayout)
	private LinearLayout linearlayout;
	@FieldOrdinal(R.id.linearlayout_button1)
	private LinearLayout linearlayout_button1;
	@FieldOrdinal(R.id.linearlayout_button2)
	private LinearLayout linearlayout_button2;
	@FieldOrdinal(R.id.linearlayout_button3)
	private LinearLayout linearlayout_button3;

	/**
	 * The card whose buttons are on screen, read by displyButton and onClick; it is null until the
	 * first task delivers a card.
	 */
	private Card currentCard;
	private TieAdapter tieAdapter;
	/**
	 * The whole conversation so far: each response's data is appended, never cleared, so earlier
	 * messages stay in the list.
	 */
	private ArrayList<MessageContent> messages = new ArrayList<MessageContent>();
	public String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_tiexin);
		findViewById(R.id.about_btn_back).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);

		AutoChatTextTask task = new AutoChatTextTask();
		// The first request passes action id "0" and empty name, card id and button id, in the
		// same argument order that requestAnswer uses.
		AutoChatTextTask.AutoChatParams params = new AutoChatTextTask.AutoChatParams("0", "", "", "");
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Card>() {
			@Override
			@SuppressLint("NewApi")
			public void handle(Card card) {
				if (card != null) {
					currentCard = card;
					// startRun only schedules the buttons: its message arrives after a 200 ms
					// sleep, so the list update below is done first.
					startRun();
					try {
						messages.addAll(card.getData());
						tieAdapter = new TieAdapter(TieXinHelpRobotActivity.this, messages);
						tie_listview.setAdapter(tieAdapter);
						tie_listview.setDividerHeight(0);
						tieAdapter.notifyDataSetChanged();
						// Selecting the last position scrolls to the newest message.
						tie_listview.setSelection(tie_listview.getCount() - 1);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

			}
		});
		TaskExecutor.execute(task, params);
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that creates the activity;
	 * handleMessage can therefore touch views. The message's what value is not read.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			linearlayout.setVisibility(View.VISIBLE);
			displyButton();
		}
	};

	/**
	 * 显示 按钮 动画
	 */
	private void displyButton() {
		// 先恢复全部按钮，再按本次按钮数量隐藏多余的
		linearlayout_button1.setVisibility(View.VISIBLE);
		linearlayout_button2.setVisibility(View.VISIBLE);
		linearlayout_button3.setVisibility(View.VISIBLE);
		// The button count picks the layout: with 2 buttons, rows 1 and 2 get labels and row 3 is
		// hidden; with 0 or more than 3, every row is hidden and only the fade runs.
		if (currentCard.getButton().size() == 1) {
			linearlayout_button2.setVisibility(View.GONE);
			linearlayout_button3.setVisibility(View.GONE);
			button1.setText(currentCard.getButton().get(0).getShortName());
		} else if (currentCard.getButton().size() == 2) {
			linearlayout_button3.setVisibility(View.GONE);
			button1.setText(currentCard.getButton().get(0).getShortName());
			button2.setText(currentCard.getButton().get(1).getShortName());
		} else if (currentCard.getButton().size() == 3) {
			button1.setText(currentCard.getButton().get(0).getShortName());
			button2.setText(currentCard.getButton().get(1).getShortName());
			button3.setText(currentCard.getButton().get(2).getShortName());
		} else {
			linearlayout_button1.setVisibility(View.GONE);
			linearlayout_button2.setVisibility(View.GONE);
			linearlayout_button3.setVisibility(View.GONE);
		}

		// 淡入动画，透明度从0变化到1
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		// 500 ms fade of the whole bar, replayed each time new buttons arrive.
		animation.setDuration(500);// 设置动画持续时间
		linearlayout.startAnimation(animation);
	}

	private void startRun() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The sleep runs on this worker thread, not the UI thread; the view change is
					// handed back through timeHandler.
					Thread.sleep(200);
					Message msg1 = Message.obtain();
					msg1.what = 1;
					timeHandler.sendMessage(msg1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.button1:
			// Each view maps to a fixed index in the card's button list: button1 to 0, button2 to
			// 1, button3 to 2, matching the labels set in displyButton.
			requestAnswer(currentCard.getButton().get(0).getAction_id(), currentCard.getButton().get(0).getShortName(),
					currentCard.getId(), currentCard.getButton().get(0).getId());
			break;
		case R.id.button2:
			requestAnswer(currentCard.getButton().get(1).getAction_id(), currentCard.getButton().get(1).getShortName(),
					currentCard.getId(), currentCard.getButton().get(1).getId());
			break;
		case R.id.button3:
			requestAnswer(currentCard.getButton().get(2).getAction_id(), currentCard.getButton().get(2).getShortName(),
					currentCard.getId(), currentCard.getButton().get(2).getId());
			break;
		}

	}

	/**
	 * 根据所点按钮请求下一条应答，返回 Card 对象
	 */
	public void requestAnswer(String action_id, String name, String cardId, String buttonId) {
		// The parameters carry the chosen button's action id and label plus the current card's id
		// and the button's id.
		AutoChatTextTask.AutoChatParams params = new AutoChatTextTask.AutoChatParams(action_id, name, cardId, buttonId);

		AutoChatTextTask task = new AutoChatTextTask();
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Card>() {
			@Override
			@SuppressLint("NewApi")
			public void handle(Card card) {
				try {
					// The card's data is added before currentCard is replaced. A null card or null
					// data then throws here and leaves the previous card and buttons in place.
					messages.addAll(card.getData());
					currentCard = card;
					// 动画
					startRun();
					// A new adapter is built over the same growing list each time, so the view
					// shows every message received so far.
					tieAdapter = new TieAdapter(TieXinHelpRobotActivity.this, messages);
					tie_listview.setAdapter(tieAdapter);
					tie_listview.setDividerHeight(0);
					tieAdapter.notifyDataSetChanged();
					tie_listview.setSelection(tie_listview.getCount() - 1);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		TaskExecutor.execute(task, params);
	}

}
