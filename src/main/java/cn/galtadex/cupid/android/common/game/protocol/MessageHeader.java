/*
 * Header carried by every packet, serialized with Gson names. The fixed fields keep their initial
 * values. The cmd constructors fill cmd, msgType, a fresh seq and the account id.
 */
package cn.galtadex.cupid.android.common.game.protocol;

import cn.galtadex.cupid.android.common.socket.IdGenerator;
import cn.galtadex.cupid.android.module.account.AccountManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageHeader implements Serializable {

    @SerializedName("magicNum")
    public int magicNum = -1435448099;

    @SerializedName("version")
    public int version = 1;

    @SerializedName("appCode")
    public int appCode = 1;

    @SerializedName("msgType")
    public int msgType = 1;

    @SerializedName("checkData")
    public long checkData = 1;

    @SerializedName("checkKey")
    public long checkKey = 1;

    @SerializedName("bodyLength")
    public int bodyLength = 1;

    //type: request type
    @SerializedName("cmd")
    public int cmd;

    @SerializedName("seq")
    public long seq;

    @SerializedName("id")
    public String messageId;

    /**
     * Keeps cmd 0, seq 0, a null messageId and the field defaults, including msgType 1.
     */
    public MessageHeader() {

    }

    public MessageHeader(int cmd) {
        // Passes msgType 0, which replaces the field default of 1. For example, new
        // MessageHeader(4) gives cmd 4, msgType 0 and the next IdGenerator value as seq.
        this(cmd, 0);
    }

    public MessageHeader(int cmd, int msgType) {
        this.cmd = cmd;
        this.msgType = msgType;

        //generate sequence
        this.seq = IdGenerator.next();

        //just use the account id;
        this.messageId = AccountManager.getAccountId();
    }

}
