package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskThreadPoolExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.persist.DocSelectItemDBUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.DocChooseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the document tasks. It resolves the user's choice into the documents to transfer, runs
 * one job per document on two threads, and reports each document's progress.
 */
public abstract class DocTask extends CloudTask {

	/** A DocChooseResult given by the caller; without one, the choice saved in DocSelectItemDBUtil. */
	public static final String PROBLEM_GET_DOC_CHOOSE_RESULT = "PROBLEM_GET_DOC_CHOOSE_RESULT";
	public static final String KEY_CURRENT_DOC = "currentDoc";

	protected PilotAPI pilot = PilotAPI.getInstance("doc");
	protected String breakFilePath;
	protected String currentFilePath;
	protected DocChooseResult chooseResult;
	protected List<DocumentEntity> selectedDocEntities = new ArrayList<DocumentEntity>();
	protected long flow;
	protected long realFlow;
	protected TaskThreadPoolExecutor taskExecutor = new TaskThreadPoolExecutor(2);

	public DocTask(TaskID taskId) {
		super(taskId);
	}

	/**
	 * The documents of the chooser's type, less the rejected ones; null when there are none.
	 */
	protected abstract List<DocumentEntity> getSelectedDoc(List<DocumentEntity> rejectDocList) throws IOException;

	@Override
	protected void startTask() throws BusinessException, IOException {
		Object param = problemResolver == null ? null : problemResolver.resolve(PROBLEM_GET_DOC_CHOOSE_RESULT, null);
		chooseResult = param instanceof DocChooseResult ? (DocChooseResult) param
				: DocSelectItemDBUtil.getInstance().querySelectedItems();
		List<DocumentEntity> docs = chooseResult.isSelectedAll() ? getSelectedDoc(chooseResult.getDocList())
				: chooseResult.getDocList();
		if (docs != null) {
			selectedDocEntities = docs;
		}
		countOfTotal = selectedDocEntities.size();
	}

	/**
	 * A document done is no longer pending in the saved choice.
	 */
	protected void updatePersistList(DocumentEntity docEntity) {
		DocSelectItemDBUtil.getInstance().delete(docEntity);
	}

	protected synchronized void notifySubProgress(DocumentEntity docEntity, int progress) {
		if (isCancelled() || progressListener == null) {
			return;
		}
		Bundle bundle = getParams();
		bundle.putString(KEY_CURRENT_DOC, docEntity.getName());
		progressListener.onSubProgress(progress, DEFAULT_PROGRESS_TOTAL, bundle);
		if (progress == DEFAULT_PROGRESS_TOTAL && countOfTotal > 0) {
			notifyProgress((countOfAdd + 1) * 100f / countOfTotal);
		}
	}

	@Override
	public Bundle getParams() {
		Bundle bundle = super.getParams();
		bundle.putInt("countOfTotal", countOfTotal);
		bundle.putInt("countOfAdd", countOfAdd);
		bundle.putLong("doc_flow", flow);
		return bundle;
	}

	/**
	 * Passes a transfer's progress on as the document's progress.
	 */
	public class DocProgressListener implements ProgressListener {
		private final DocumentEntity docEntity;
		private volatile boolean finish;

		public DocProgressListener(DocumentEntity docEntity) {
			this.docEntity = docEntity;
		}

		public boolean isFinish() {
			return finish;
		}

		@Override
		public void onStart(Bundle bundle) {
		}

		@Override
		public void onProgress(long current, long total, Bundle bundle) {
			if (total > 0) {
				finish = current >= total;
				if (!finish) {
					notifySubProgress(docEntity, (int) (current * 100 / total));
				}
			}
		}

		@Override
		public void onSubProgress(long current, long total, Bundle bundle) {
		}

		@Override
		public void onFinish(Bundle bundle) {
		}
	}
}
