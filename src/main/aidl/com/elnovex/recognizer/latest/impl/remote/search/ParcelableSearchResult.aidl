package com.elnovex.recognizer.latest.impl.remote.search;

parcelable ParcelableSearchResult;
