package com.garsavan.app.ui.widget.waveLine;
