package com.obdarel.filemanager.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.core.task.CategoryCacheUpdateTask;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.CategoryAdapter2;
import com.obdarel.filemanager.adapter.SafeStorageAdapter;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.SafeInfo;
import com.obdarel.filemanager.utils.SafeUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The safe box screen. Started plain (first use) it makes a safe: password twice, a security
 * question and its answer. From the password dialog's "others" (isFromOther 1) it also lists the
 * safes there are, to open another. With EXTRA_RESET (the security question was answered) it sets
 * a new password. Opened (EXTRA_OPEN, after the password) it shows the safe's four types with
 * their counts; a type lists its files, "add" moves picked files of that type into the safe and
 * "remove" moves the checked ones back out.
 */
public class FileSafeActivity extends AppCompatActivity implements View.OnClickListener {

	public static final String EXTRA_SAFE_PATH = "currentsafepath";
	public static final String EXTRA_OPEN = "isOpen";
	public static final String EXTRA_RESET = "resetPassword";

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String safePath;
	private boolean opened, reset;
	private int shownType = -1;
	private List<FileInfo> shownFiles = new ArrayList<FileInfo>();

	private TextView title;
	private View createPanel, filesPanel;
	private EditText password, confirm, question, answer;
	private ListView safeList, fileList;
	private GridView categoryGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_safe_main);
		title = (TextView) findViewById(R.id.safe_title);
		createPanel = findViewById(R.id.safe_create_panel);
		password = (EditText) findViewById(R.id.safe_password);
		confirm = (EditText) findViewById(R.id.safe_password_confirm);
		question = (EditText) findViewById(R.id.safe_question);
		answer = (EditText) findViewById(R.id.safe_answer);
		safeList = (ListView) findViewById(R.id.safe_list);
		categoryGrid = (GridView) findViewById(R.id.safe_category_grid);
		filesPanel = findViewById(R.id.safe_files_panel);
		fileList = (ListView) findViewById(R.id.safe_file_list);
		findViewById(R.id.safe_create_btn).setOnClickListener(this);
		findViewById(R.id.safe_add_btn).setOnClickListener(this);
		findViewById(R.id.safe_remove_btn).setOnClickListener(this);

		safePath = getIntent().getStringExtra(EXTRA_SAFE_PATH);
		reset = getIntent().getBooleanExtra(EXTRA_RESET, false) && safePath != null;
		opened = getIntent().getBooleanExtra(EXTRA_OPEN, false) && safePath != null
				&& SafeBoxManager.safeBoxState == 1;
		if (opened) {
			// the counts and lists read the current safe
			SharedPreferenceUtils.setCurrentSafeRoot(this, new File(safePath).getParent());
			SharedPreferenceUtils.setCurrentSafeName(this, new File(safePath).getName());
			showCategories();
		} else {
			showCreate();
		}
	}

	private void showCreate() {
		title.setText(reset ? R.string.safe_reset_title : R.string.safe_create_title);
		createPanel.setVisibility(View.VISIBLE);
		question.setVisibility(reset ? View.GONE : View.VISIBLE);
		answer.setVisibility(reset ? View.GONE : View.VISIBLE);
		if (!reset && getIntent().getIntExtra("isFromOther", 0) == 1 && getIntent().getBooleanExtra("isExistSafe", false)) {
			final List<SafeInfo> safes = SafeUtils.getSafeItem(StorageManager2.getInstance(), this);
			SafeStorageAdapter adapter = new SafeStorageAdapter(this, FileManagerApplication.getInstance(),
					StorageManager2.getInstance());
			adapter.setSafeList(safes);
			safeList.setAdapter(adapter);
			safeList.setVisibility(View.VISIBLE);
			safeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					askPassword(safes.get(position).getSafe_path());
				}
			});
		}
	}

	/** Another safe: its password opens it. */
	private void askPassword(final String path) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.password_authentication).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (SafeUtils.checkPassword(path, input.getText().toString())) {
							SafeUtils.openSafe(FileSafeActivity.this, path);
							finish();
						} else {
							Toast.makeText(FileSafeActivity.this, R.string.safe_wrong_password, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void showCategories() {
		shownType = -1;
		title.setText(R.string.safe_box_title);
		filesPanel.setVisibility(View.GONE);
		categoryGrid.setVisibility(View.VISIBLE);
		categoryGrid.setAdapter(new CategoryAdapter2(this));
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFiles(position);
			}
		});
	}

	private void showFiles(int type) {
		shownType = type;
		SafeBoxManager.currentSafeCategory = type;
		title.setText(getResources().getStringArray(R.array.safe_type_names)[type]);
		categoryGrid.setVisibility(View.GONE);
		filesPanel.setVisibility(View.VISIBLE);
		shownFiles = SafeBoxManager.getFiles(this, safePath, type);
		List<String> names = new ArrayList<String>();
		for (FileInfo file : shownFiles) {
			names.add(file.getFileName());
		}
		fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		fileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.safe_create_btn:
				create();
				break;
			case R.id.safe_add_btn:
				pickFiles();
				break;
			case R.id.safe_remove_btn:
				final List<String> checked = new ArrayList<String>();
				for (int i = 0; i < shownFiles.size(); i++) {
					if (fileList.isItemChecked(i)) {
						checked.add(shownFiles.get(i).getFileAbsolutePath());
					}
				}
				move(checked, false);
				break;
			default:
				break;
		}
	}

	private void create() {
		String pwd = password.getText().toString();
		if (pwd.isEmpty() || (!reset && (question.getText().toString().trim().isEmpty()
				|| answer.getText().toString().trim().isEmpty()))) {
			Toast.makeText(this, R.string.safe_fill_all, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pwd.equals(confirm.getText().toString())) {
			Toast.makeText(this, R.string.safe_password_mismatch, Toast.LENGTH_SHORT).show();
			return;
		}
		String path = safePath;
		if (reset) {
			SafeUtils.resetPassword(safePath, pwd);
		} else {
			path = SafeUtils.createSafe(this, StorageManager2.getInstance().getPhonePath(), pwd,
					question.getText().toString().trim(), answer.getText().toString());
		}
		if (path == null) {
			Toast.makeText(this, R.string.safe_create_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		SafeUtils.openSafe(this, path);
		finish();
	}

	/** The public files of the shown type, to check the ones to add. */
	private void pickFiles() {
		final int category = SafeBoxManager.TYPE_CATEGORIES[shownType];
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				FileManagerApplication app = FileManagerApplication.getInstance();
				new CategoryCacheUpdateTask(app, category, null).run();
				List<FileInfo> cached = app.fileListCache.get(String.valueOf(category));
				final List<String> paths = new ArrayList<String>();
				if (cached != null) {
					for (FileInfo file : cached) {
						// the cache keeps a list that has since emptied
						if (file.getFile() != null && file.getFile().isFile()) {
							paths.add(file.getFileAbsolutePath());
						}
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						showPicker(paths);
					}
				});
			}
		});
	}

	private void showPicker(final List<String> paths) {
		if (isFinishing()) {
			return;
		}
		if (paths.isEmpty()) {
			Toast.makeText(this, R.string.safe_no_files_to_add, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[paths.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = new File(paths.get(i)).getName();
		}
		final boolean[] picked = new boolean[names.length];
		new AlertDialog.Builder(this).setTitle(R.string.safe_pick_title)
				.setMultiChoiceItems(names, picked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						picked[which] = isChecked;
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> chosen = new ArrayList<String>();
						for (int i = 0; i < picked.length; i++) {
							if (picked[i]) {
								chosen.add(paths.get(i));
							}
						}
						move(chosen, true);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Moves the files into the safe (in) or out of it, off the main thread, then shows the type again. */
	private void move(final List<String> paths, final boolean in) {
		final int type = shownType;
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (String path : paths) {
					if (in) {
						SafeBoxManager.addFile(FileSafeActivity.this, safePath, new File(path));
					} else {
						SafeBoxManager.removeFile(FileSafeActivity.this, safePath, path);
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && shownType == type) {
							showFiles(type);
						}
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (opened && shownType >= 0) {
			showCategories();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (opened) {
			SafeBoxManager.safeBoxState = 0;
			SafeBoxManager.currentSafeCategory = -1;
		}
	}
}
