/*
 * Stand-in for the app's server, which can't be had here. It serves every endpoint the app calls, on 127.0.0.1 at a
 * free port, from the small data set in xnovel-server/ (test resources: novels, comics, categories, tags, chapters,
 * pages, sources, talks, placeholder images). Each answer is computed from the request; users, shelves, talks,
 * likes, source choices and sign-ins are kept in memory while it runs. Login is a plain stand-in: any non-empty
 * name and password get a token.
 */
package xnovel.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.ui.activitys.comic.ComicConstant
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object ServerStub {
    private const val PAGE_SIZE = 10
    private val data: JsonObject = JsonParser.parseString(resourceText("data.json")).asJsonObject
    private val novels = data.getAsJsonArray("novels").map { it.asJsonObject }
    private val comics = data.getAsJsonArray("comics").map { it.asJsonObject }
    private val categories = data.getAsJsonArray("categories").map { it.asJsonObject }

    private class Talk(
        val id: Int, val comic: Boolean, val bid: Int, val chapter: Int, val pid: Int, val userId: Int,
        val userName: String, val content: String, val created: String,
    ) {
        val likes = HashSet<Int>()
        val dislikes = HashSet<Int>()
    }

    private val userIds = HashMap<String, Int>()
    private val userNames = HashMap<Int, String>()
    private val tokens = HashMap<String, Int>()
    private val novelShelves = HashMap<Int, String>()
    private val comicShelves = HashMap<Int, String>()
    private val signDays = HashMap<Int, MutableSet<LocalDate>>()
    private val sourceChoices = HashMap<String, Int>()
    private val errorReports = ArrayList<String>()
    private val stars = HashMap<String, MutableMap<Int, Int>>()
    private val talks = ArrayList<Talk>()
    private var lastId = 100

    private var server: HttpServer? = null
    private var baseUrl = ""

    init {
        data.getAsJsonArray("talks").map { it.asJsonObject }.forEach { t ->
            val author = userId(t.s("user_name"))
            talks += Talk(t.i("id"), t.get("comic").asBoolean, t.i("bid"), t.i("chapter"), 0, author, t.s("user_name"),
                t.s("content"), "2023-11-01").apply {
                t.getAsJsonArray("likes")?.forEach { likes += userId(it.asString) }
            }
        }
    }

    /** Starts the server (once), points the app's OkApiSwitch setting at it and gives its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
                executor = Executors.newFixedThreadPool(4)
                start()
            }
            baseUrl = "http://127.0.0.1:${server!!.address.port}"
        }
        System.setProperty(OkApiSwitch.HOST_PROPERTY, baseUrl)
        return baseUrl
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("xnovel server stand-in at ${start()}")
    }

    private fun resourceText(name: String) = resourceBytes(name)!!.toString(Charsets.UTF_8)

    private fun resourceBytes(name: String): ByteArray? =
        ServerStub::class.java.getResourceAsStream("/xnovel-server/$name")?.use { it.readBytes() }

    private fun JsonObject.i(key: String) = get(key)?.asInt ?: 0
    private fun JsonObject.s(key: String) = get(key)?.asString ?: ""
    private fun obj(vararg pairs: Pair<String, Any?>) = Gson().toJsonTree(linkedMapOf(*pairs)).asJsonObject

    private fun userId(name: String) = synchronized(userIds) {
        userIds.getOrPut(name) { (userIds.size + 1).also { userNames[it] = name } }
    }

    // ------------------------------------------------------------------ request and answer

    private class Request(val exchange: HttpExchange, val params: Map<String, String>, val body: ByteArray, val user: Int?) {
        fun p(key: String) = params[key] ?: ""
        fun int(key: String) = params[key]?.toIntOrNull() ?: 0
    }

    private class Answer(val status: Int, val type: String, val bytes: ByteArray)

    private fun json(code: Int, msg: String, data: JsonElement?) =
        Answer(200, "application/json; charset=utf-8", obj("code" to code, "msg" to msg, "data" to data).toString().toByteArray())

    private fun ok(data: JsonElement? = JsonObject()) = json(0, "ok", data)
    private fun fail(msg: String) = json(1, msg, null)
    private val tokenError get() = json(OkApi.CODE_TOKEN_ERROR, "登录已失效", null)
    private val notFound get() = Answer(404, "text/plain", "not found".toByteArray())

    private fun parseForm(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { kv -> kv.substringBefore('=').let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(kv.substringAfter('=', ""), "UTF-8") }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val form = if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
            parseForm(body.toString(Charsets.UTF_8)) else emptyMap()
        val token = exchange.requestHeaders.getFirst(OkApi.TOKEN_HEADER).orEmpty()
        val request = Request(exchange, parseForm(exchange.requestURI.rawQuery) + form, body, synchronized(this) { tokens[token] })
        val answer = runCatching { synchronized(this) { route(exchange.requestURI.path, request) } }
            .getOrElse { fail(it.toString()) }
        exchange.responseHeaders.set("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, answer.bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.write(answer.bytes)
    }

    private val needLogin = setOf(
        "bookShelf-upload", "bookShelf-download", "ComicBookShelf-Upload", "ComicBookShelf-Download", "task-signInfo",
        "task-signIn", "user-editName", "User-UploadImage", "bookTalk-new", "bookTalk-reply", "bookTalk-like",
        "bookTalk-dislike", "bookTalk-deletereply", "ComicBookTalk-New", "ComicBookTalk-Reply", "ComicBookTalk-Like",
        "ComicBookTalk-Dislike", "ComicBookTalk-DeleteReply", "bookAttr-error", "bookAttr-star",
    )

    private fun route(path: String, r: Request): Answer {
        val api = path.removePrefix("/api/")
        val user = r.user
        if (api in needLogin && user == null) return tokenError
        val comicTalk = api.startsWith("ComicBookTalk-")
        return when {
            path.startsWith("/cdn/book/info/") -> novel(path.substringAfterLast('/').removeSuffix(".html").toIntOrNull())
                ?.let { ok(obj("book" to novelJson(it))) } ?: fail("书籍不存在")
            path.startsWith("/cdn/category/similar/") -> path.substringAfterLast('/').removeSuffix(".html").toIntOrNull()
                .let { cid -> ok(page(novels.filter { it.i("category_id") == cid }.map(::novelJson), 1)) }
            path.startsWith("/images/") -> resourceBytes(path.removePrefix("/"))?.let { Answer(200, "image/png", it) } ?: notFound
            path.startsWith("/source/") -> sourcePage(path)
            path.startsWith("/page/") -> Answer(200, "text/html; charset=utf-8",
                "<html><body><h1>${path.removePrefix("/page/")}</h1></body></html>".toByteArray())
            path == data.getAsJsonObject("version").s("apk") -> range(r, "xnovel placeholder apk".toByteArray())
            else -> when (api) {
                "user-login" -> if (r.p("name").isBlank() || r.p("password").isBlank()) fail("请输入用户名和密码") else {
                    val id = userId(r.p("name"))
                    val token = UUID.randomUUID().toString()
                    tokens[token] = id
                    ok(obj("id" to id, "name" to userNames[id], "token" to token))
                }
                "user-editName" -> if (r.p("name").isBlank()) fail("昵称不能为空") else {
                    userNames[user!!] = r.p("name")
                    ok(obj("id" to user, "name" to r.p("name"), "token" to r.exchange.requestHeaders.getFirst(OkApi.TOKEN_HEADER)))
                }
                "User-UploadImage" -> uploadedFile(r)?.let { ok(obj("url" to "$baseUrl/upload/${++lastId}", "size" to it.size)) }
                    ?: fail("没有文件")
                "task-signInfo" -> ok(signState(user!!))
                "task-signIn" -> if (signDays.getOrPut(user!!) { HashSet() }.add(LocalDate.now())) ok(signState(user)) else fail("今天已签到")
                "config-version" -> data.getAsJsonObject("version").let { v ->
                    val newer = compareVersions(v.s("version"), r.p("version")) > 0
                    ok(obj("version" to v.s("version"), "content" to v.s("content"), "download_url" to if (newer) baseUrl + v.s("apk") else ""))
                }
                "config-some" -> ok(JsonObject().apply { data.getAsJsonObject("config").entrySet().forEach { (k, v) -> addProperty(k, baseUrl + v.asString) } })
                "config-hosts" -> ok(obj("list" to listOf(baseUrl)))
                "TestApi-Test" -> ok()
                "bookShelf-upload" -> ok().also { novelShelves[user!!] = r.p("json") }
                "ComicBookShelf-Upload" -> ok().also { comicShelves[user!!] = r.p("json") }
                "bookShelf-download" -> ok(obj("json" to novelShelves[user!!].orEmpty()))
                "ComicBookShelf-Download" -> ok(obj("json" to comicShelves[user!!].orEmpty()))
                "book-source" -> novel(r.int("book_id"))?.let { ok(sources(it, false)) } ?: fail("书籍不存在")
                "ComicBook-Source" -> comic(r.int("book_id"))?.let { ok(sources(it, true)) } ?: fail("漫画不存在")
                "book-sourceLog" -> ok().also { sourceChoices.merge("${r.int("book_id")}/${r.int("source_id")}", 1) { a, b -> a + b } }
                "bookAttr-error" -> ok(obj("count" to errorReports.apply {
                    add("${r.int("type")}/${r.int("book_id")}/${r.int("chapter_id")}: ${r.p("content")}")
                }.size))
                "bookAttr-star" -> stars.getOrPut("${r.int("type")}/${r.int("book_id")}") { HashMap() }.let {
                    it[user!!] = r.int("star")
                    ok(obj("star" to it.values.average()))
                }
                "book-chapterList" -> novel(r.int("book_id"))?.let { ok(obj("book_id" to it.i("id"), "list" to it.get("volumes"))) } ?: fail("书籍不存在")
                "category-search" -> ok(page(novels.filter { matches(it, r.p("name")) }.map(::novelJson), 1))
                "ComicBookSearch-Search" -> ok(page(comics.filter { matches(it, r.p("name")) }.map(::comicJson), 1))
                "category-searchTips" -> ok(obj("list" to novels.filter { matches(it, r.p("name")) }.map { it.s("name") }))
                "ComicBookSearch-SearchTips" -> ok(obj("list" to comics.filter { matches(it, r.p("name")) }.map { it.s("name") }))
                "category-searchWord", "ComicBookSearch-SearchWord" -> ok(obj("list" to data.get("hot_words")))
                // sex as the category screen's buttons send it: 1 boys, 0 girls
                "category-rankList" -> ok(page(novels.filter {
                    (r.p("category_id").toIntOrNull() ?: 0).let { c -> c == 0 || it.i("category_id") == c } &&
                        it.i("sex") == (if (r.int("sex") == 1) 1 else 2) &&
                        (r.p("finish") == "all" || it.s("is_finish") == r.p("finish"))
                }.let { ranked(it, r.p("week")) }.map(::novelJson), r.int("page")))
                "tags-rankList" -> ok(page(ranked(novels.filter { hasTag(it, r.p("tag_id").toIntOrNull()) }, r.p("week"))
                    .map(::novelJson), r.int("page")))
                "library-rank" -> ok(obj("list" to listOf("tuijin", "shoucang", "pingfen", "wanjie").map { rank ->
                    val list = ranked(novels.filter { r.int("sex") !in 1..2 || it.i("sex") == r.int("sex") }, rank)
                    obj("name" to rank, "list" to page(list.map(::rankJson), r.int("page")).get("list"))
                }))
                "ComicBook-Info" -> comic(r.int("id"))?.let { ok(obj("book" to comicJson(it))) } ?: fail("漫画不存在")
                "ComicBook-ChapterList" -> comic(r.int("book_id"))?.let { c ->
                    ok(obj("book_id" to c.i("id"), "list" to c.getAsJsonArray("chapters").map { it.asJsonObject }.map {
                        obj("id" to it.i("id"), "name" to it.s("name"), "url" to "", "path" to "", "updated_at" to it.s("updated_at"),
                            "is_content" to (it.getAsJsonArray("pages").size() > 0))
                    }))
                } ?: fail("漫画不存在")
                "ComicBook-Content" -> comic(r.int("book_id"))?.getAsJsonArray("chapters")?.map { it.asJsonObject }
                    ?.firstOrNull { it.i("id") == r.int("chapter_id") }?.let { ch ->
                        ok(obj("info" to obj("id" to ch.i("id"), "name" to ch.s("name"),
                            "content" to ch.getAsJsonArray("pages").mapIndexed { i, p -> pageJson(ch.i("id") * 100 + i, p.asString) })))
                    } ?: fail("章节不存在")
                "ComicBook-DecodeImage" -> decodeImage(r.p("path"))
                "ComicBookSearch-Similar" -> comic(r.int("book_id")).let { c ->
                    ok(page(comics.filter { it !== c && it.i("category_id") == c?.i("category_id") }.map(::comicJson), 1))
                }
                "ComicBookSearch-RankList" -> ok(page(comics.filter { r.int("rank_type") == 0 || it.i("category_id") == r.int("rank_type") }
                    .sortedByDescending { it.s("hot").toInt() }.map(::comicJson), r.int("page")))
                "library-ChannelComicBookRankList" -> ok(page(comics.sortedByDescending { comicScore(it, r.int("rank_type")) }
                    .map(::comicJson), r.int("page")))
                "ComicBookSearch-Tags" -> ok(obj("list" to categories.filter { c -> comics.any { hasTag(it, c.i("id")) } }))
                // asked with no page: the whole list as one page
                "ComicBookSearch-TagsRankList" -> ok(comics.filter {
                    hasTag(it, r.int("tag_id")) && when (r.int("is_finish")) { 1 -> it.i("is_finish") == 1; 2 -> it.i("is_finish") == 0; else -> true }
                }.sortedByDescending { comicScore(it, r.int("rank_type")) }.map(::comicJson).let { page(it, 1, it.size) })
                "bookTalk-list", "ComicBookTalk-List" -> talkPage(talks.filter {
                    it.comic == comicTalk && it.pid == 0 && it.bid == r.int("bid") && (r.int("chapter") == 0 || it.chapter == r.int("chapter"))
                }.let { l -> if (r.int("type") == 1) l.sortedWith(compareByDescending<Talk> { it.likes.size }.thenBy { it.id }) else l.sortedByDescending { it.id } },
                    r.int("page"), r.int("limit"), user)
                "bookTalk-replyList", "ComicBookTalk-ReplyList" -> talkPage(talks.filter { it.pid == r.int("pid") }, r.int("page"), r.int("limit"), user)
                "bookTalk-new", "ComicBookTalk-New", "bookTalk-reply", "ComicBookTalk-Reply" -> when {
                    r.p("content").isBlank() -> fail("内容不能为空")
                    (if (comicTalk) comic(r.int("bid")) else novel(r.int("bid"))) == null -> fail("书籍不存在")
                    else -> {
                        val pid = if (r.int("tag_id") != 0) r.int("tag_id") else r.int("pid")
                        talks += Talk(++lastId, comicTalk, r.int("bid"), r.int("chapter"), pid, user!!, userNames[user]!!,
                            r.p("content"), LocalDate.now().toString())
                        ok(obj("id" to lastId))
                    }
                }
                "bookTalk-like", "ComicBookTalk-Like" -> talks.firstOrNull { it.id == r.int("pid") }?.let { t ->
                    if (!t.likes.remove(user!!)) t.likes += user
                    ok(obj("like_count" to t.likes.size, "is_like" to if (user in t.likes) 1 else 0))
                } ?: fail("评论不存在")
                "bookTalk-dislike", "ComicBookTalk-Dislike" -> talks.firstOrNull { it.id == (if (r.int("rid") != 0) r.int("rid") else r.int("pid")) }?.let { t ->
                    if (r.int("is_dislike") == 1) t.dislikes += user!! else t.dislikes -= user!!
                    ok(obj("is_dislike" to if (user in t.dislikes) 1 else 0))
                } ?: fail("评论不存在")
                "bookTalk-deletereply", "ComicBookTalk-DeleteReply" ->
                    if (talks.removeIf { it.id == r.int("id") && it.pid != 0 && it.userId == user }) ok() else fail("回复不存在")
                else -> notFound
            }
        }
    }

    // ------------------------------------------------------------------ books

    private fun novel(id: Int?) = novels.firstOrNull { it.i("id") == id }
    private fun comic(id: Int?) = comics.firstOrNull { it.i("id") == id }
    private fun hasTag(book: JsonObject, tag: Int?) = book.getAsJsonArray("tags").any { it.asInt == tag }
    private fun matches(book: JsonObject, name: String) = book.s("name").contains(name) || book.s("author").contains(name)
    private fun category(book: JsonObject) = categories.firstOrNull { it.i("id") == book.i("category_id") }?.s("name").orEmpty()
    private fun chapters(novel: JsonObject) = novel.getAsJsonArray("volumes").flatMap { v -> v.asJsonObject.getAsJsonArray("list").map { it.asJsonObject } }

    /**
     * Novels by a rank key: the category tabs' (zuire hottest, xinshu newest, tuijian best scored, wanjie finished)
     * and the rank header's (tuijin hottest, shoucang most collected, pingfen best scored, wanjie finished).
     */
    private fun ranked(list: List<JsonObject>, rank: String) = list.filter { rank != "wanjie" || it.i("is_finish") == 1 }
        .sortedByDescending {
            when (rank) {
                "xinshu" -> it.get("mtime").asLong
                "tuijian", "pingfen" -> it.i("star").toLong()
                "shoucang" -> it.i("collect").toLong()
                else -> it.s("hot").toLong()
            }
        }

    /** rank_type 2 newest, 3 best scored, else most read */
    private fun comicScore(comic: JsonObject, rankType: Int) = when (rankType) {
        2 -> comic.get("mtime").asDouble
        3 -> comic.s("origin_score").toDouble()
        else -> comic.s("hot").toDouble()
    }

    private fun novelJson(n: JsonObject): JsonObject {
        val chapters = chapters(n)
        return obj("id" to n.i("id"), "name" to n.s("name"), "author" to n.s("author"), "category" to category(n),
            "category_id" to n.i("category_id"), "icon" to baseUrl + n.s("icon"), "description" to n.s("description"),
            "sex" to n.i("sex"), "star" to n.i("star"), "hot" to n.s("hot"), "is_finish" to n.i("is_finish"),
            "mtime" to n.get("mtime").asLong, "new_title" to chapters.last().s("name"), "chapter_num" to chapters.size,
            "first_chapter_id" to chapters.first().i("id"))
    }

    private fun rankJson(n: JsonObject) = obj("id" to n.i("id"), "name" to n.s("name"), "author" to n.s("author"),
        "category_id" to n.i("category_id"), "sex" to n.i("sex"), "star" to n.i("star"), "icon" to baseUrl + n.s("icon"), "hot" to n.s("hot"))

    private fun comicJson(c: JsonObject): JsonObject {
        val chapters = c.getAsJsonArray("chapters").map { it.asJsonObject }
        return obj("id" to c.i("id"), "name" to c.s("name"), "author" to c.s("author"), "category" to category(c),
            "category_id" to c.i("category_id"), "icon" to c.s("icon"), "description" to c.s("description"), "sex" to c.i("sex"),
            "hot" to c.s("hot"), "origin_score" to c.s("origin_score"), "is_finish" to c.i("is_finish"), "mtime" to c.get("mtime").asLong,
            "updated_at" to chapters.last().s("updated_at"), "chapter_count" to chapters.size, "last_chapter_name" to chapters.last().s("name"))
    }

    /** A page of [size] items; a request that asks no page gets the whole list as one ([size] = its length). */
    private fun page(list: List<JsonElement>, page: Int, size: Int = PAGE_SIZE): JsonObject {
        val p = page.coerceAtLeast(1)
        val limit = size.coerceAtLeast(1)
        return obj("count" to list.size, "limit" to limit, "totalPage" to (list.size + limit - 1) / limit, "page" to p,
            "start" to (p - 1) * limit, "list" to list.drop((p - 1) * limit).take(limit))
    }

    /** [bytes] whole, or the part a `Range: bytes=a-b` (or `a-`) header asks, as 206 with its Content-Range. */
    private fun range(r: Request, bytes: ByteArray): Answer {
        val (from, to) = Regex("bytes=(\\d+)-(\\d*)").matchEntire(r.exchange.requestHeaders.getFirst("Range").orEmpty())
            ?.destructured ?: return Answer(200, "application/octet-stream", bytes)
        val last = minOf(to.toIntOrNull() ?: bytes.lastIndex, bytes.lastIndex)
        r.exchange.responseHeaders.set("Content-Range", "bytes $from-$last/${bytes.size}")
        return Answer(206, "application/octet-stream", bytes.copyOfRange(from.toInt(), last + 1))
    }

    /** A book's sources: how many chose each, the newest chapter it has, and where an external one lists chapters. */
    private fun sources(book: JsonObject, isComic: Boolean) = obj("list" to book.getAsJsonArray("sources").map { it.asJsonObject }.map { s ->
        val sid = s.i("source_id")
        val internal = novel(s.i("internal_book_id"))
        val newest = if (isComic) comicJson(book).s("last_chapter_name") else chapters(internal ?: book).last().s("name")
        obj("source_id" to sid, "name" to s.s("name"), "internal_book_id" to s.i("internal_book_id"), "new_title" to newest,
            "chapter_list_url" to if (s.get("external")?.asBoolean == true) "$baseUrl/source/$sid/book/${book.i("id")}.html" else "",
            "show_text" to "${sourceChoices["${book.i("id")}/$sid"] ?: 0}人在用")
    })

    /** An external source's chapter list page: one <a href> per chapter, in reading order. */
    private fun sourcePage(path: String): Answer {
        val (sid, bid) = Regex("/source/(\\d+)/book/(\\d+)\\.html").matchEntire(path)?.destructured ?: return notFound
        val book = novel(bid.toInt())?.takeIf { b -> b.getAsJsonArray("sources").any { it.asJsonObject.i("source_id") == sid.toInt() } }
            ?: return notFound
        val links = chapters(book).joinToString("\n") { "<li><a href=\"$baseUrl/source/$sid/book/$bid/${it.i("id")}.html\">${it.s("name")}</a></li>" }
        return Answer(200, "text/html; charset=utf-8", "<html><body><ul>\n$links\n</ul></body></html>".toByteArray())
    }

    // ------------------------------------------------------------------ comic images

    private fun pageJson(contentId: Int, path: String): JsonObject {
        val png = resourceBytes(path)!!
        fun int(at: Int) = (0..3).fold(0) { acc, k -> (acc shl 8) or (png[at + k].toInt() and 0xff) }
        return obj("content_id" to contentId, "content_key" to path, "content_width" to int(16), "content_height" to int(20))
    }

    /** The image at path, AES/ECB/PKCS5-encrypted with the reader's key. The app may encode the path once more. */
    private fun decodeImage(path: String): Answer {
        val plain = URLDecoder.decode(path, "UTF-8")
        val png = plain.takeIf { it.startsWith("images/") && ".." !in it }?.let { resourceBytes(it) } ?: return notFound
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ComicConstant.DECRYPT_IMAGE_KEY.toByteArray(), "AES"))
        return Answer(200, "application/octet-stream", cipher.doFinal(png))
    }

    // ------------------------------------------------------------------ users and talks

    private fun uploadedFile(r: Request): ByteArray? {
        val boundary = r.exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        if (boundary.isEmpty()) return null
        val text = String(r.body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { "filename=" in it } ?: return null
        return part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }

    /** sign_status 1 when signed today; continue_day counts the signed days in a row up to today (or yesterday). */
    private fun signState(user: Int): JsonObject {
        val days = signDays[user].orEmpty()
        val today = LocalDate.now()
        var day = if (today in days) today else today.minusDays(1)
        var run = 0
        while (day in days) { run++; day = day.minusDays(1) }
        return obj("sign_status" to if (today in days) 1 else 0, "continue_day" to run)
    }

    private fun talkPage(list: List<Talk>, page: Int, limit: Int, user: Int?): Answer {
        val size = if (limit > 0) limit else PAGE_SIZE
        val items = list.drop((page.coerceAtLeast(1) - 1) * size).take(size).map { t ->
            obj("id" to t.id, "bid" to t.bid, "chapter" to t.chapter, "user_name" to t.userName, "content" to t.content,
                "like_count" to t.likes.size, "reply_count" to talks.count { it.pid == t.id }, "created_at" to t.created,
                "is_dislike" to if (user in t.dislikes) 1 else 0)
        }
        return ok(obj("count" to list.size, "list" to items))
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { (x.getOrElse(it) { 0 }).compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }
}
