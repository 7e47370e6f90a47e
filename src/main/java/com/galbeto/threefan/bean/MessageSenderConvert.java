/*
 * greenDAO property converter that stores a MessageSenderBean in a single string column as JSON,
 * using fastjson in both directions.
 */
package com.galbeto.threefan.bean;

import com.alibaba.fastjson.JSON;

import org.greenrobot.greendao.converter.PropertyConverter;

public class MessageSenderConvert implements PropertyConverter<MessageSenderBean, String> {
    @Override
    public MessageSenderBean convertToEntityProperty(String databaseValue) {


        // Parses the stored JSON back into a MessageSenderBean from the keys that
        // convertToDatabaseValue wrote.
        return JSON.parseObject(databaseValue,MessageSenderBean.class);
    }

    @Override
    public String convertToDatabaseValue(MessageSenderBean entityProperty) {

        // Serializes the sender with fastjson so convertToEntityProperty can read it back.
        return JSON.toJSONString(entityProperty);
    }
}
