package com.lenovo.smsparser.rule;

/**
 * File names for the card rule database, its version file and its index. Each is used both as an
 * asset name and as a file name in the databases directory.
 */
interface FileNameProvider {
    /**
     * @return 正式卡片库存放地址
     */
    String getDatabaseFileName();

    /**
     * @return 卡片库版本存放地址
     */
    String getVersionFileName();

    /**
     * @return 卡片库索引存放地址
     */
    String getIndexFileName();
}
