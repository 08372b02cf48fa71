package io.legado.app.xnovel.work.bean

/**
 * 书籍详情页加载到的书籍, 交给详情页的各个按钮处理
 */
class ConvertBookInfo(val book: ConvertBook?)
