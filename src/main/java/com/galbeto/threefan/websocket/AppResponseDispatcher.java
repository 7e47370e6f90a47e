/*
 * Decodes incoming socket text with fastjson, picks a bean type from the message's type field,
 * saves chat messages locally and forwards results to the given ResponseDelivery. Connection
 * events pass straight through. Parse failures become an ErrorResponse routed through
 * onSendMessageError, so listeners get them through the same error path as send failures.
 */
package com.galbeto.threefan.websocket;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.MessageResponseBean;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.utils.MessageUtils;

public class AppResponseDispatcher implements IResponseDispatcher {

    private static final String LOGTAG = "AppResponseDispatcher";

    @Override
    public void onConnected(ResponseDelivery responseDelivery) {
        responseDelivery.onConnected();
    }

    @Override
    public void onConnectError(Throwable cause, ResponseDelivery responseDelivery) {
        responseDelivery.onConnectError(cause);
    }

    @Override
    public void onDisconnected(ResponseDelivery responseDelivery) {
        responseDelivery.onDisconnected();
    }

    @Override
    public void onMessageResponse(Response response, ResponseDelivery responseDelivery) {
        try {
            // This first parse is only used to read the type field; each branch below parses the
            // same text again into the bean it needs.
            MessageBaseBean baseBean =  JSON.parseObject(response.getResponseText(),new TypeReference<MessageBaseBean>(){});
            // The wrapper keeps the raw text and starts with the base bean as its entity, which
            // the branches below replace.
            MessageResponseBean responseBean = new MessageResponseBean(response.getResponseText(),baseBean);
            String type = responseBean.getResponseEntity().getType();

            // Types other than ping, send and report fall through every branch and are neither
            // delivered nor reported as errors.
            if ("ping".equals(type)) {
                responseBean.setResponseEntity(baseBean);
                responseDelivery.onMessageResponse(responseBean);
            } else if ("send".equals(type)) {
                // A send message is stored as a history record for the logged-in user before
                // delivery, so it is saved even if no listener handles it.
                MessageReceiveBean receiveBean =  JSON.parseObject(response.getResponseText(),new TypeReference<MessageReceiveBean>(){});
                MessageHistoryBean historyBean = MessageUtils.getMessageHistoryFromReceive(receiveBean);
                historyBean.setCurrentUserId(ThreeFanApp.getUserInfo().getData().getUserId());
                MessageDbHelper.saveMessageHistory(historyBean);
                responseBean.setResponseEntity(receiveBean);
                responseDelivery.onMessageResponse(responseBean);
            } else if ("report".equals(type)){
                // A report is parsed like a received message but is not written to the database.
                responseBean.setResponseEntity(JSON.parseObject(response.getResponseText(),new TypeReference<MessageReceiveBean>(){}));
                responseDelivery.onMessageResponse(responseBean);
            }
        } catch (JSONException e) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setResponseText(response.getResponseText());
            // Code 11 selects the case in onSendMessageError that sets the data-format description
            // and logs the cause.
            errorResponse.setErrorCode(11);
            errorResponse.setCause(e);
            onSendMessageError(errorResponse, responseDelivery);
        }
    }

    @Override
    public void onSendMessageError(ErrorResponse errorResponse, ResponseDelivery responseDelivery) {
        // Codes 1 to 3 all get the same network-error text; any other code keeps its existing
        // description and is still delivered.
        switch (errorResponse.getErrorCode()) {
            case 1:
                errorResponse.setDescription("网络错误");
                break;
            case 2:
                errorResponse.setDescription("网络错误");
                break;
            case 3:
                errorResponse.setDescription("网络错误");
                break;
            case 11:
                errorResponse.setDescription("数据格式异常");
                Log.e(LOGTAG,"数据格式异常",errorResponse.getCause());
                break;
        }
        responseDelivery.onSendMessageError(errorResponse);
    }
}
