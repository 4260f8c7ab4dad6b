/*
 * Serializable record of one order's decrypted address, receiver name and mobile, with shop
 * identifiers, creation and decryption timestamps and an operation type, where Lombok supplies the
 * accessors.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 加解密数据
 */
@Data
public class OrderDecryptData implements Serializable {
    private String orderCode;
    private String shopOrderId;
    private String shopCode;
    private String addressDecrypted;
    private String receiverNameDecrypted;
    private String receiverMobileDecrypted;
    private Timestamp createTime;
    private Timestamp decryptTime;
    private String operateType;
}
