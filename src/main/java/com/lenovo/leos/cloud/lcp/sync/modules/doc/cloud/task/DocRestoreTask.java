/*
 * Downloads previously backed-up documents as one restore task. getSelectedDoc asks the server for
 * the folder listing, parses it with DocQueryAllResponse and drops rejected entries. startTask
 * then makes a restore breakpoint directory, queues one download job per selected entity and waits
 * until all finish. Each job reserves a unique local file name, streams the URL into it through a
 * breakpoint-backed pipe, and updates the inherited counters and result code. getParams adds the
 * name and size of the last successful download under "fileKey".
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.PilotResultCodeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.protocol.DocQueryAllResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.FileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.SearchSDCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocRestoreTask extends DocTask {

    /**
     * Name followed by size of the most recently finished download, so "a.pdf" of 2048 bytes gives
     * "a.pdf2048"; null until a download succeeds.
     */
    private String fileNameAndSize;
    private long timeCost;

    public DocRestoreTask() {
        super(TaskID.RestoreTaskID.DOC);
    }

    @Override
    protected void startTask() throws BusinessException, IOException {
        super.startTask();
        // A separate "restore" subfolder keeps these breakpoints apart from the backup task's.
        breakFilePath = BreakpointFileUtil.getBreakFilePath("Document") + "restore" + File.separator;
        File breakfile = new File(breakFilePath);
        if(!breakfile.exists()){
            breakfile.mkdirs();
        }
        startDownload();
    }

    private void startDownload() throws UserCancelException, IOException {
        // One job per entity, each capturing its own final entity for its Runnable.
        for (int j = 0; j < countOfTotal; j++) {
            final DocumentEntity docEntity = selectedDocEntities.get(j);
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    downloadOneDoc(docEntity);
                }
            });
        }
        // Blocks until every download job has run, so startTask returns only after all downloads
        // end.
        taskExecutor.waitFinish();
    }

    /**
     * Never throws: failures become codes written to the inherited result field, with
     * FileNotFoundException caught before its superclass IOException. countOfAdd is incremented
     * under the task's lock because several jobs may succeed at once.
     */
    private void downloadOneDoc(final DocumentEntity docEntity){
        try {
            if (isCancelled()) throw new UserCancelException();
            notifySubProgress(docEntity,0);
            if (doDownload(docEntity)) {
                synchronized (this) {
                    countOfAdd++;
                }
                updatePersistList(docEntity);
            }
        } catch (FileNotFoundException fnfe) {
            ThrowableExtension.printStackTrace(fnfe);
            result = 8;
        } catch (IOException ioe) {
            result = isCancelled() ? 1 : 699;
        } catch (UserCancelException uce) {
            result = 1;
        } catch (Exception e) {
            result = isCancelled() ? 1 : 2;
        }
    }

    @Override
    protected List<DocumentEntity> getSelectedDoc(List<DocumentEntity> rejectDocList) throws IOException{
        // Lists the server folder that the backup task uploads into.
        URIRoller roller = FileUtil.getDocURIRoller("v1/query?dir=/.system_lenovo_default/");
        String response = getForText(roller, false);
        try {
            // The constructor already parses the list, but buildAllDocumentEntity builds a fresh
            // one, so removeAll leaves the response's own list untouched.
            DocQueryAllResponse docResp = new DocQueryAllResponse(new JSONObject(response));
            List<DocumentEntity> allDocList = docResp.buildAllDocumentEntity();
            allDocList.removeAll(rejectDocList);
            return allDocList;
        } catch (JSONException e) {
            // Invalid JSON surfaces as an unchecked IllegalStateException rather than as the
            // declared IOException.
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
    }

    private boolean doDownload(DocumentEntity docEntity) throws UserCancelException, IOException {
        String url = docEntity.getUrl();
        boolean isSuccess = false;
        // An entity without a URL is skipped with false: no error code is set and nothing is
        // counted.
        if (TextUtils.isEmpty(url)) return isSuccess;
        if (isCancelled()) throw new UserCancelException();
        // Called after the cancel check, so a cancelled task creates no reserved file.
        String realOutputPath = getOutputPath(docEntity);
        // The breakpoint key uses the last name segment and the declared size, so "docs/a.pdf" of
        // 2048 bytes gives "a.pdf.2048.break"; total and progress come from the entity.
        FileOutputPipe outputPipe = new FileOutputPipe(url, docEntity.getSize(),
                realOutputPath, new FileBaseBreakpointSupport(breakFilePath + new File(docEntity.getName()).getName() + "." + docEntity.getSize() + ".break"),
                new DocTask.DocProgressListener(docEntity));
        PilotFuture downloadFuture = pilot.download(outputPipe);
        addPilotFuture(downloadFuture);
        // get blocks this worker until the download ends; the future stays registered only while
        // it runs.
        PilotFuture.PilotResult downloadResult = downloadFuture.get();
        removePilotFuture(downloadFuture);

        if (downloadResult.isOK()) {
            fileNameAndSize = docEntity.getName()+docEntity.getSize();
            // flow and realFlow are shared by all jobs, so they grow under the same lock as
            // countOfAdd.
            synchronized (this) {
                flow += docEntity.getSize();
                realFlow += docEntity.getSize();
            }
            notifySubProgress(docEntity,100);
            isSuccess = true;
        } else {
            // On failure the pilot result is mapped into result, and sub-progress still ends at
            // 100 for this file.
            result = PilotResultCodeUtil.parsePilotResult(downloadResult);
            isSuccess = false;
            notifySubProgress(docEntity,100);
        }
        return isSuccess;
    }

    /**
     * Applies the same naming rules as DocumentServiceImp.getOutputPath: last name segment only,
     * plus a timestamp before the extension (or at the end if there is none) on a clash, and a
     * counter "(n)" after it while that name is taken too. The chosen file is created as it is
     * chosen, so concurrent jobs for documents of the same name never get the same path.
     */
    private String getOutputPath(DocumentEntity docEntity) throws IOException {
        File rootFile = new File(SearchSDCard.getInstance().getRootPath());
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        String outputPath = new File(docEntity.getName()).getName();
        File file = new File(rootFile, outputPath);
        // createNewFile creates the file and returns false if the name already exists; an I/O
        // error propagates out of doDownload as IOException.
        if (!file.createNewFile()) {
            int lastPoint = outputPath.lastIndexOf(".");
            if (lastPoint == -1) {
                lastPoint = outputPath.length();
            }
            String name = outputPath.substring(0, lastPoint);
            String type = outputPath.substring(lastPoint, outputPath.length());
            String base = name + "(" + getCurrentTime() + ")";
            outputPath = base + type;
            for (int i = 1; !new File(rootFile, outputPath).createNewFile(); i++) {
                outputPath = base + "(" + i + ")" + type;
            }
        }
        return rootFile + File.separator + outputPath;
    }

    public static String getCurrentTime() {
        // Same format as DocumentServiceImp.getCurrentTime; two jobs that clash within the same
        // second still get distinct names through the counter loop.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd-hh-mm-sss");
        return dateFmt.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public Bundle getParams() {
        // Adds fileKey to the parent's bundle; when several jobs succeed, it holds whichever
        // success wrote last.
        Bundle bundle = super.getParams();
        bundle.putString("fileKey", fileNameAndSize);
        return bundle;
    }

    /**
     * DocumentServiceImp's streaming writeFile calls this after each chunk with the bytes written
     * so far and the entity's declared size; returning true makes that method delete its .tmp file
     * and throw UserCancelException.
     */
    public interface OnWriteFileListener {
        /**
         *
         * @param progress
         * @param total
         * @return true if user cancel
         */
        boolean onWriteProgressChange(long progress, long total);
    }
}
