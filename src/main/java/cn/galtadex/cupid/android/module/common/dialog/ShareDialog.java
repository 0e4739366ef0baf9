/*
 * A share-target dialog built from dialog_share. It holds the ShareInfo passed to setShareInfo,
 * and when the user taps the friend or moments row it closes and hands that info to CommonUtils.
 * With an image URL the image is downloaded before sharing. Otherwise a web page is sent with the
 * bundled share_logo bitmap. Tapping the empty area only dismisses.
 */
package cn.galtadex.cupid.android.module.common.dialog;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.play.message.ShareInfo;

@BindView(value = R.layout.dialog_share)
public class ShareDialog extends BaseDialog {
    private ShareInfo shareInfo;
    private BaseActivity hostActivity;

    public ShareDialog(BaseActivity activity) {
        super(activity);
        this.hostActivity = activity;
    }


    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    protected View createContentView() {
        return ViewInjector.inject(this);
    }


    @OnClick(value = R.id.vg_share_weixin)
    private void shareWxFriend() {
        // false selects a friend share, and true, in shareWxMoments, selects moments.
        share(false);
    }

    @OnClick(value = R.id.vg_share_weixinmoments)
    private void shareWxMoments() {
        share(true);
    }

    @OnClick(value = R.id.vg_empty)
    private void clickEmpty() {
        dismiss();
    }

    private void share(boolean type) {
        // Dismisses first, so the dialog closes even when shareInfo is null and nothing is sent.
        dismiss();
        if (shareInfo != null) {
            if (!TextUtils.isEmpty(shareInfo.imgUrl)) {
                CommonUtils.downloadImageAndShare(hostActivity, shareInfo, type, null);
            } else {
                // The logo bitmap is decoded from resources on every share without an image URL.
                CommonUtils.sendWebpageToWeChat(type, BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.share_logo), shareInfo);
            }
        }
    }
}
