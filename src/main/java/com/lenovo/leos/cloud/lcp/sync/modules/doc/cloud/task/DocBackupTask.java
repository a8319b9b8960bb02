/*
 * Uploads the chosen local documents as one backup task. startTask runs the inherited setup, makes
 * a backup breakpoint directory, and logs the pilot client in. It then queues one upload job per
 * selected entity on taskExecutor and blocks until all of them finish. getSelectedDoc picks the
 * documents by turning cached database paths into typed entities and taking the category named by
 * chooseResult. Each job opens a breakpoint-backed input pipe, waits on its pilot future, and
 * updates the inherited counters and result code.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.file.impl.PilotUtils;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileInputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.PilotResultCodeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager.DocCacheManager;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.FileSearcher;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocBackupTask extends DocTask {

    public DocBackupTask() {
        super(TaskID.BackupTaskID.DOC);
    }


    @Override
    protected void startTask() throws BusinessException, IOException {
        super.startTask();
        // Upload breakpoints live in their own "backup" subfolder, apart from the restore task's,
        // so keys with the same name and size never collide between the two.
        breakFilePath = BreakpointFileUtil.getBreakFilePath("Document") + "backup" + File.separator;
        File breakfile = new File(breakFilePath);
        if(!breakfile.exists()){
            breakfile.mkdirs();
        }
        // The login must finish before any upload job uses pilot, which fixes this order.
        preparePilot();
        startUpload();
    }

    /**
     * 上传文件之前，需要先进行必要的身份登录和文件系统初始化
     * @throws IOException
     * @throws AuthenticationException
     * @throws UserCancelException
     */
    private void preparePilot() throws IOException, AuthenticationException, UserCancelException {
        // With nothing to upload, the login is skipped entirely.
        if(countOfTotal > 0){
            LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
            // The check sits after the account lookup and before the network login, so a cancel in
            // between avoids the login call.
            if (isCancelled()) throw new UserCancelException();
            PilotUtils.loadPilotParameter();
            // Signs in with a service token that the account object issues for the same service
            // name.
            pilot.ensureLogin("sync.service.example", lenovoId.getSt("sync.service.example"));
        }
    }

    @Override
    protected List<DocumentEntity> getSelectedDoc(List<DocumentEntity> rejectDocList) {
        // 先用Map来进行分类，然后进行排除。
        Set<String> dbCacheResult = DocCacheManager.getInstance().getDbAllFileV2(ContextUtil.getContext());
        Map<DocumentTypeEnum, List<DocumentEntity>> dbChacheMap = new HashMap<DocumentTypeEnum, List<DocumentEntity>>();
        for (String filePath : dbCacheResult) {
            // FileSearcher sorts each cached path into the map by its document type; the third
            // argument is passed as null.
            FileSearcher.addMatchType(new File(filePath), dbChacheMap, null);
        }
        Map<String, List<DocumentEntity>> category = DocCacheManager.getInstance().getCategoryResult(ContextUtil.getContext(), dbChacheMap);

        // The list is taken straight from the category map, so removing rejected entries changes
        // the list held in that map.
        List<DocumentEntity> selectedDocs = category.get(chooseResult.getDocType());
        if (selectedDocs != null) {
            selectedDocs.removeAll(rejectDocList);
        }
        return selectedDocs;
    }


    private void startUpload() throws UserCancelException, IOException {
        // selectedDocEntities must hold at least countOfTotal entries. Each job captures its own
        // final entity, because the loop index cannot be read inside the Runnable.
        for (int j = 0; j < countOfTotal; j++) {
            final DocumentEntity docEntity = selectedDocEntities.get(j);
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadOneDoc(docEntity);
                }
            });
        }
        // Blocks the task thread until every queued job has run, so startTask returns only after
        // all uploads end.
        taskExecutor.waitFinish();
    }

    /**
     * Never throws: each failure becomes a result code through setResult and the job returns, so
     * one bad file does not stop the others. FileNotFoundException is caught before its superclass
     * IOException, and the code for an IOException or any other exception depends on whether the
     * task has been cancelled by then.
     */
    private void uploadOneDoc(final DocumentEntity docEntity){
        try {
            if (isCancelled()) throw new UserCancelException();
            Log.d("UploadOneDoc", "Begin to upload " + docEntity.getName());
            //更新单独文件进度
            notifySubProgress(docEntity, 0);
            if (upload(docEntity)) {
                countOfAdd++;
                updatePersistList(docEntity);
                Log.d("UploadOneDoc", docEntity.getName());
            }
        } catch (FileNotFoundException fnfe) {
            ThrowableExtension.printStackTrace(fnfe);
            setResult(8);
        } catch (IOException ioe) {
            setResult(isCancelled() ? 1 : 699);
        } catch (UserCancelException uce) {
            setResult(1);
        } catch (Exception e) {
            setResult(isCancelled() ? 1 : 2);
        }
    }


    private boolean upload(DocumentEntity docEntity) throws UserCancelException, IOException, AuthenticationException {
        boolean isSuccess = true;
        if (isCancelled()) throw new UserCancelException();
        // The local file is path plus name; a file removed since the scan ends in
        // FileNotFoundException and result 8 in uploadOneDoc.
        File file = new File(docEntity.getPath() + File.separator + docEntity.getName());
        if (!file.exists()) {
            throw new FileNotFoundException("file not found:" + file.getAbsolutePath());
        }
        currentFilePath = file.getAbsolutePath();

        // The breakpoint key is name plus length, so a 2048-byte "a.pdf" uses "a.pdf.2048.break",
        // and a file whose size has changed starts afresh instead of resuming.
        FileInputPipe fileInputPipe = new FileInputPipe(file, null, new FileBaseBreakpointSupport(breakFilePath + docEntity.getName() + "." + file.length() + ".break"));
        DocProgressListener listener = new DocProgressListener(docEntity);
        fileInputPipe.setProgressListener(listener);
        PilotFuture uploadFuture = pilot.upload(fileInputPipe, buildCallbackArgs(docEntity));
        // The future is registered while in flight and removed once get returns; get blocks this
        // worker until the upload ends.
        addPilotFuture(uploadFuture);
        PilotFuture.PilotResult uploadResult = uploadFuture.get();
        removePilotFuture(uploadFuture);

        // A cancel that arrives after the listener saw the transfer finish still counts: result is
        // set to 0 and true is returned, so the document is added. In every other case the pilot
        // result alone decides.
        if (isCancelled() && listener.isFinish()) {
            setResult(0);
        } else {
            if (uploadResult.isOK()) {
                // Both byte totals grow by the local file length, not by the bytes sent in this
                // run.
                flow += file.length();
                realFlow += file.length();
                notifySubProgress(docEntity, 100);
            } else {
                // On failure the pilot result is mapped to the task's result code, and
                // sub-progress still ends at 100 for this file.
                setResult(PilotResultCodeUtil.parsePilotResult(uploadResult));
                isSuccess = false;
                notifySubProgress(docEntity, 100);
            }
        }
        return isSuccess;
    }

    /**
     * Metadata sent with the upload. Size, last-modified time and type must be non-null, since
     * toString is called on each. The folder is the same one DocRestoreTask queries.
     */
    private Map<String, String> buildCallbackArgs(DocumentEntity docEntity) {
        Map<String, String> callbackdata = new HashMap<String, String>();
        callbackdata.put("callback_name", getFileName(docEntity.getName()));
        callbackdata.put("callback_size", docEntity.getSize().toString());
        callbackdata.put("callback_folder", "/.system_lenovo_default/");
        callbackdata.put("callback_lastModify", docEntity.getLastModif().toString());
        callbackdata.put("callback_type", docEntity.getType().toString());
        return callbackdata;
    }

    /**
     * Names over 170 characters keep their first 50 and last 28 characters, so a 200-character
     * name becomes characters 0–49 plus 172–199, 78 in all; shorter names pass unchanged.
     */
    private String getFileName(String name){
        int nameLength = name.length();
        if(nameLength > 170){
            String start = name.substring(0,50);
            String end = name.substring(nameLength - 28, nameLength);
            name = start + end;
        }
        return  name;
    }

}
