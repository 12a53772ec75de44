package com.belvidex.ffitness.library;

public class DownloadMediaToCacheTask {
}
