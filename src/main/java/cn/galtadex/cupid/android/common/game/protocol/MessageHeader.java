package cn.galtadex.cupid.android.common.game.protocol;

import cn.galtadex.cupid.android.common.socket.IdGenerator;
import cn.galtadex.cupid.android.module.account.AccountManager;

import com.b.b.a.c_2;

import java.io.Serializable;

/**
 * Field defaults go out with every header. Only cmd, msgType, seq and messageId differ per
 * message.
 */
public class MessageHeader implements Serializable {

    @c_2(a = "magicNum")
    public int magicNum = -1435448099;

    @c_2(a = "version")
    public int version = 1;

    @c_2(a = "appCode")
    public int appCode = 1;

    @c_2(a = "msgType")
    public int msgType = 1;

    @c_2(a = "checkData")
    public long checkData = 1;

    @c_2(a = "checkKey")
    public long checkKey = 1;

    @c_2(a = "bodyLength")
    public int bodyLength = 1;

    //type: request type
    @c_2(a = "cmd")
    public int cmd;

    @c_2(a = "seq")
    public long seq;

    @c_2(a = "id")
    public String messageId;

    /**
     * Keeps the field defaults and leaves cmd 0, seq 0 and messageId null.
     */
    public MessageHeader() {

    }

    public MessageHeader(int cmd) {
        // Sets msgType to 0, overriding the field default of 1.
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
