package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol;

/**
 * The answer of v3/backupcheck; AppChecksumResponse walks its lists.
 */
public class BackupCheckResult extends HttpResult {
}
