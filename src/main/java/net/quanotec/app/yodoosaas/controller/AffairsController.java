package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

/**
 * 工作事务(日程、公告、汇报、单据)控制器, 即WorkMessageManager; AffairsController.AffairsType 为 WorkMessageManager.AffairsType
 */
public class AffairsController extends WorkMessageManager {

    AffairsController(Context context) {
        super(context);
    }
}
