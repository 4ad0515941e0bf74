package com.elnovex.widget.ui;

/**
 * 添加节点检验
 *
 */
public interface InsertNodeValidCheck {
    /**
     * 检验节点添加是否合法
     * @param type 检验点完整性类型
     */
    public void checkNodeInsertValid(int type);
}
