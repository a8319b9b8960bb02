/*
 * Turns a document query reply into DocumentEntity objects. The JSON constructor stores the reply
 * and at once parses its "doclist" array into responseDocs, which callers read through the getter.
 * The setters replace either part on its own, so setting new JSON leaves the earlier parsed list
 * in place until buildAllDocumentEntity is called again. A second builder fills the list from a
 * local DocumentService search instead.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.protocol;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.service.DocumentService;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.service.DocumentServiceImp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocQueryAllResponse implements FileProtocol {

    private JSONObject responseJson;

    private List<DocumentEntity> responseDocs;

    public DocQueryAllResponse(){
    }

    public DocQueryAllResponse(JSONObject responseJson){
        this.responseJson = responseJson;
        this.responseDocs = buildAllDocumentEntity();
    }

    /**
     * Ids are given from 1 in the order the map's value lists are iterated, so two lists of 2 and
     * 3 entities get ids 1 to 5; a null or empty map yields an empty list.
     */
    public List<DocumentEntity> mockBuildAllDocumentEntity(Context context){
        List<DocumentEntity> respDocs = new ArrayList<DocumentEntity>();

        DocumentService ds = new DocumentServiceImp();
        Map<DocumentTypeEnum, List<DocumentEntity>> allDocs = ds.searchAll();
        if (allDocs == null || allDocs.size() == 0) return respDocs;

        Collection<List<DocumentEntity>> allLocalDocs = allDocs.values();
        long count = 0;
        for (List<DocumentEntity> list : allLocalDocs){
            for (DocumentEntity documentEntity : list){
                count+=1;
                documentEntity.setId(count);
                respDocs.add(documentEntity);
            }
        }
        return respDocs;
    }

    /**
     * responseJson must be set first, since it is null after the no-argument constructor; each
     * call builds a new list.
     */
    public List<DocumentEntity> buildAllDocumentEntity(){
        List<DocumentEntity> respDocs = new ArrayList<DocumentEntity>();

        JSONArray doclist = responseJson.optJSONArray("doclist");
        // A missing "doclist" key, or one that is not an array, gives an empty list rather than an
        // error.
        if (doclist == null) return respDocs;

        for (int i = 0; i <  doclist.length(); i++){
            JSONObject jsonItem =  doclist.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so [ {..}, 5, {..} ] yields two
            // entities.
            if(jsonItem == null) continue;
            DocumentEntity docItem = DocumentEntity.buildJson2DocumentEntity(jsonItem);
            respDocs.add(docItem);
        }

        return respDocs;
    }


    public JSONObject getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(JSONObject responseJson) {
        this.responseJson = responseJson;
    }

    public List<DocumentEntity> getResponseDocs() {
        return responseDocs;
    }

    public void setResponseDocs(List<DocumentEntity> responseDocs) {
        this.responseDocs = responseDocs;
    }

    @Override
    public byte[] toBytes(){
        return null;
    }

}
