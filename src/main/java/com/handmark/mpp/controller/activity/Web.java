package com.handmark.mpp.controller.activity;

import com.handmark.mpp.controller.BaseActivityController;

public class Web extends BaseActivityController {
}
