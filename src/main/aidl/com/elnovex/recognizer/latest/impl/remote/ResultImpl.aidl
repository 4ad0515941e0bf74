package com.elnovex.recognizer.latest.impl.remote;

parcelable ResultImpl;
