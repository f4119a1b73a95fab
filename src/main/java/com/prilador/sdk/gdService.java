package com.prilador.sdk;

/**
 * DownloadService 的另一个名字, DownloadService 未运行时启动
 */
public class gdService extends DownloadService {
}
