/*
 * Turns message codes sent by background task code into UI actions on the handler's thread. Code 0
 * shows a completion toast, 2 relaunches this app on Xiaomi devices, 3 shows a toast with the
 * required minutes, and 4 passes a points result to the registered PointListener. Every message,
 * handled or not, is also passed on to Handler.handleMessage.
 */
package com.solsatia.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solsatia.PointListener;
import com.solsatia.YoManage;

class TaskHandler extends Handler {
  TaskHandler(final TaskStarter taskStarter) {
    this.taskStarter = taskStarter;
  }

  @Override
  public void handleMessage(final Message msg) {
    if (msg.what == 0) {// 完成任务
      Toast.makeText(TaskStarter.context, "已经完成使用时长", Toast.LENGTH_LONG).show();
    } else if (msg.what == 2) {// 打开app
      if (Build.BRAND.equals("Xiaomi")) { // 小米
        AndroidUtil.launchApp(TaskStarter.context, TaskStarter.context.getPackageName());
        OfferLog.logDebug("AdTaskUtil", "Xiaomi openAppByPackage packageName=" + TaskStarter.context.getPackageName());
      }
      OfferLog.logDebug("AdTaskUtil", "openAppByPackage=" + TaskStarter.context.getPackageName());
    } else if (msg.what == 3) {
      // arg1 is in seconds, and integer division gives whole minutes, so 90 shows as 1.
      final int seconds = msg.arg1;
      Toast.makeText(TaskStarter.context, "打开使用" + seconds / 60 + "分钟以上才可以获得奖励哦！", Toast.LENGTH_LONG).show();
      OfferLog.logDebug("AdTaskUtil", "打开使用" + seconds / 60 + "分钟以上才可以获得奖励哦！");
    } else if (msg.what == 4) {// 发积分
      final PointListener listener = YoManage.getPointListener();
      // With no listener registered, the points result is dropped.
      if (listener != null) {
        listener.givePointResult(msg.arg1, msg.arg2);
      }
    }

    super.handleMessage(msg);
  }

  final TaskStarter taskStarter;
}
