/*
 * Runs one of many small deferred jobs through a single Runnable. The taskId chosen at
 * construction selects one branch of run(), which casts target and arg to the types that branch
 * expects and then acts on them. Many branches pack Hyphenate chat callbacks (messages, chat
 * rooms, groups, logins, presence, errors) into string-keyed maps and send them to a channel or
 * result object. Another parses and answers RTSP messages, and others update media-player state,
 * write bytes to a stream or forward results. The instance holds nothing beyond its three
 * constructor values, so if taskId does not match the runtime types of target or arg, the cast
 * fails with ClassCastException.
 */
package app.task

import A0.A_2
import A0.k_2
import A0.m_2
import A0.u_2
import A0.y_2

import B4.m0_2

import F2.G0_2
import F2.I0_2
import F2.J0_2
import F2.N_2
import F2.P_2
import F2.V0
import F2.e0_2
import F2.g1_2
import F2.o0_2
import F2.x0_2
import F2.z0_2

import G0.C
import G0.D_2
import G0.E_2
import G0.H_2

import K0.X_2

import X6.D1_2
import X6.q0_2

import X7.g0_2

import android.net.Uri
import app.util.CommonUtils

import com.google.common.base.Joiner
import com.google.common.collect.ImmutableList
import com.huawei.hms.flutter.push.hms.FlutterHmsInstanceId
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMLoginExtensionInfo
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.xiaomi.push.service.S_2

import java.io.OutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import kotlin.jvm.internal.Ref

import n0.F_2
import n0.b0_2

/**
 * Pairs a job selector with two untyped values. The types that target and arg must have depend
 * entirely on taskId, as the branches of run() show.
 */
class TaskRunnable(
    @JvmField val taskId: Int,
    @JvmField val target: Any?,
    @JvmField val arg: Any?
) : Runnable {

    /**
     * Takes the selector last and drops its third argument, so the result is the same as calling
     * the primary constructor with taskId, target and arg.
     */
    constructor(target: Any?, arg: Any?, ignored: Any?, taskId: Int) : this(taskId, target, arg)

    /**
     * Runs exactly one branch and returns. Any taskId not matched by 0 to 28, including negative
     * values, falls to the last branch, so such an instance must carry an S.g target and a
     * Ref.ObjectRef arg.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskId) {
            0 -> {
                // Looks up an entry by key.m in the map reached through owner.b.b.d and calls
                // c(true) on it. A missing key gives null, and the cast to the non-null B0.b_2
                // then throws.
                val owner: q0_2 = (target as u_2).c
                val key = arg as k_2
                ((owner.b as m_2).b.d.get(key.m) as B0.b_2).c(true)
                return
            }

            1 -> {
                val loader = target as B0.b_2
                // i is cleared before d(uri) runs, so d already sees the flag reset.
                loader.i = false
                loader.d(arg as Uri)
                return
            }

            2 -> {
                // The caller's list is sorted in place, so it is reordered as a side effect.
                val conversations = arg as ArrayList<EMConversation>
                val handler: D1_2 = target as F2.u_2
                val list = ArrayList<Any?>()
                // Sorting is retried while the comparator reports an inconsistent order.
                while (true) {
                    try {
                        // Conversion into list happens only after the sort succeeds, so handler.m
                        // receives the converted conversations in sorted order.
                        Collections.sort(conversations, E.b_2(2))
                        for (conversation in conversations) {
                            list.add(o0_2.b(conversation))
                        }
                        break
                    } catch (e: IllegalArgumentException) {
                    }
                }
                handler.m(list)
                return
            }

            // Cases 3 through 6 build the same payload. They differ only in the listener type and
            // in the third argument to F2.z_2.s: false for 3 and 5, true for 4 and 6. The status
            // is always SUCCESSED, and localId is the message's own id.
            3 -> {
                val listener = target as F2.v_2
                val data = HashMap<String, Any?>()
                val status = EMFileMessageBody.EMDownloadStatus.SUCCESSED
                val message = arg as EMMessage
                val wrapper = listener.f
                data["message"] = F2.z_2.s(status, message, false)
                data["localId"] = message.getMsgId()
                // The same three-argument send used by cases 8, 9 and 13: payload map, event name,
                // then null.
                wrapper.f.a(data, "onMessageSuccess", null)
                return
            }

            4 -> {
                val listener = target as F2.w_2
                val data = HashMap<String, Any?>()
                val status = EMFileMessageBody.EMDownloadStatus.SUCCESSED
                val message = arg as EMMessage
                val wrapper = listener.f
                data["message"] = F2.z_2.s(status, message, true)
                data["localId"] = message.getMsgId()
                wrapper.f.a(data, "onMessageSuccess", null)
                return
            }

            5 -> {
                val listener = target as F2.x_2
                val data = HashMap<String, Any?>()
                val status = EMFileMessageBody.EMDownloadStatus.SUCCESSED
                val wrapper = listener.f
                val message = arg as EMMessage
                data["message"] = F2.z_2.s(status, message, false)
                data["localId"] = message.getMsgId()
                wrapper.f.a(data, "onMessageSuccess", null)
                return
            }

            6 -> {
                val listener = target as F2.y_2
                val data = HashMap<String, Any?>()
                val status = EMFileMessageBody.EMDownloadStatus.SUCCESSED
                val wrapper = listener.f
                val message = arg as EMMessage
                data["message"] = F2.z_2.s(status, message, true)
                data["localId"] = message.getMsgId()
                wrapper.f.a(data, "onMessageSuccess", null)
                return
            }

            7 -> {
                val chatRoomListener = target as P_2
                val data = HashMap<String, Any?>()
                data["room"] = F2.A_2.a(arg as EMChatRoom)
                data["type"] = "onRoomSpecificationChanged"
                // The payload is not sent here. It is wrapped in N_2 with 7 as the third argument
                // and handed to g1_2.d, so the send happens wherever that wrapper runs.
                g1_2.d(N_2(chatRoomListener, data, 7))
                return
            }

            8 -> {
                val channel: t7.r_2 = (target as e0_2).a.d
                val data = HashMap<String, Any?>()
                val info = arg as EMLoginExtensionInfo
                // Only the device name and the extension string from the login info reach the
                // receiver.
                data["deviceName"] = info.getDeviceInfo()
                data["ext"] = info.getDeviceExt()
                channel.a(data, "onUserDidLoginFromOtherDevice", null)
                return
            }

            9 -> {
                (target as e0_2).a.d.a(arg as HashMap<String, Any?>, "onConnected", null)
                return
            }

            10 -> {
                val handler = target as D1_2
                val data = HashMap<String, Any?>()
                // A null arg gives an empty map, not a map holding a null. Otherwise arg is stored
                // under the String key held in handler.c; for example, key "id" and arg "x" give
                // {id=x}.
                if (arg != null) {
                    data[handler.c as String] = arg
                }
                (handler.b as t7.q_2).success(data)
                return
            }

            11 -> {
                val handler: x0_2 = target as J0_2
                val data = HashMap<String, Any?>()
                val result = arg as HashMap<String, Any?>
                // Unlike case 10, the entry is always stored under handler.b, so success receives
                // a one-entry map whose value is itself a map.
                data[handler.b] = result
                (handler.c as t7.q_2).success(data)
                return
            }

            12 -> {
                val groupListener = target as I0_2
                // The map from A_2.m gets the group entry, is wrapped in G0_2 with 24 as the third
                // argument, and is passed to g1_2.d, the same hand-off as case 7.
                val data = A_2.m(groupListener, "type", "onGroupSpecificationDidUpdate")
                data.put("group", z0_2.a(arg as EMGroup))
                g1_2.d(G0_2(groupListener, data, 24))
                return
            }

            13 -> {
                (target as V0).d.a(arg as HashMap<String, Any?>, "onPresenceStatusChanged", null)
                return
            }

            // Here target is the exception and arg is the result object, the reverse of most
            // branches. The error goes through success, not an error call; an exception with code
            // 2 and description "d" yields {error={code=2, description=d}}.
            14 -> {
                val data = HashMap<String, Any?>()
                val errorData = HashMap<String, Any?>()
                val exception = target as HyphenateException
                errorData["code"] = exception.getErrorCode()
                errorData["description"] = exception.getDescription()
                data["error"] = errorData
                (arg as t7.q_2).success(data)
                return
            }

            // Handles one RTSP message already split into lines. If the first line matches C.b it
            // is a response to one of the client's requests; otherwise it is parsed as a request
            // from the peer.
            15 -> {
                val messageListener = target as Q6.e_2
                val lines = arg as ImmutableList<String>
                val client = messageListener.c as G0.n_2
                if (C.b.matcher(lines.get(0)).matches()) {
                    // Incoming response to a pending request.
                    val matcher = C.b.matcher(lines.get(0))
                    q0.a_2.e(matcher.matches())
                    val statusText = matcher.group(1)
                    // The status text from group 1 must be numeric. parseInt throws
                    // NumberFormatException otherwise, and this call sits outside the try below,
                    // so that exception is not caught here.
                    val statusCode = Integer.parseInt(statusText)
                    // The first empty line splits headers from body. The check requires it after
                    // the first line, so a missing blank line (-1) or one at index 0 fails.
                    val emptyLineIndex = lines.indexOf("")
                    q0.a_2.e(emptyLineIndex > 0)
                    // With lines [status, "CSeq: 3", "", "b"], emptyLineIndex is 2, the header
                    // lines are just "CSeq: 3", and the body is "b".
                    val headerLines = lines.subList(1, emptyLineIndex)
                    val headersBuilder = C0.b_2(1)
                    headersBuilder.f(headerLines)
                    val headers = G0.o_2(headersBuilder)
                    val body = Joiner.on(C.h).join(lines.subList(emptyLineIndex + 1, lines.size))
                    val response = X6.o_2(statusCode, headers, body)
                    val responseHeaders = response.c as G0.o_2
                    val cSeqText = responseHeaders.c("CSeq")
                    q0.a_2.h(cSeqText)
                    // q0.a_2.h requires a CSeq header. The response is then matched to a pending
                    // request by that number, and a response whose CSeq has no pending entry is
                    // ignored.
                    val cSeq = Integer.parseInt(cSeqText)
                    val pendingRequest = G0.n_2.j(client).get(cSeq) as D_2?
                    if (pendingRequest != null) {
                        // The entry is removed before the status is handled, so a later response
                        // with the same CSeq finds nothing.
                        G0.n_2.j(client).remove(cSeq)
                        val status = response.b
                        val method = pendingRequest.b
                        // 200 goes on to per-method handling, 401 may retry with authentication,
                        // 461 and 301/302 have their own paths, and any other code is reported
                        // through G0.n_2.f. That report carries the text of C.h(method), a space
                        // and the code.
                        val error: Exception = try {
                            if (status != 200) {
                                if (status != 401) {
                                    if (status != 461) {
                                        if (status != 301 && status != 302) {
                                            val message = C.h(method) + " " + status
                                            G0.n_2.f(client, y_2(message))
                                            return
                                        }
                                        // A redirect resets o to 0 unless o holds -1, which is
                                        // kept.
                                        if (client.o != -1) {
                                            client.o = 0
                                        }
                                        val location = responseHeaders.c("Location")
                                        if (location == null) {
                                            client.a.F("Redirection without new location.", null)
                                            return
                                        }
                                        val uri = Uri.parse(location)
                                        // h and j are replaced from the Location URI before w is
                                        // called with the client's c and k.
                                        client.h = C.f(uri)
                                        client.j = C.d(uri)
                                        G0.n_2.a(client).w(G0.n_2.c(client), client.k)
                                        return
                                    }
                                    val message = C.h(method) + " " + status
                                    // For a 461, the Transport header is read from the pending
                                    // request, not the response, and q0.a_2.h requires it.
                                    val transport = pendingRequest.c.c("Transport")
                                    q0.a_2.h(transport)
                                    // For method 10 with a transport lacking "TCP", the failure is
                                    // a G0.v_2; every other 461 gives y_2.
                                    G0.n_2.f(
                                        client,
                                        if (method == 10 && !transport.contains("TCP")) G0.v_2(message) else y_2(message)
                                    )
                                    return
                                }
                                // Retrying needs j set and q unset, and q is set afterwards. So
                                // only the first 401 leads to v(), and a second 401 reaches the
                                // failure report below.
                                if (client.j != null && !client.q) {
                                    val headerName = G0.o_2.b("WWW-Authenticate")
                                    val authHeaders = responseHeaders.a.get(headerName)
                                    // A 401 without WWW-Authenticate throws F_2, which the catch
                                    // below turns into a failure report.
                                    if (authHeaders.isEmpty()) {
                                        throw F_2.c("Missing WWW-Authenticate header in a 401 response.", null)
                                    }
                                    // Challenges are parsed into n in order, stopping at the first
                                    // whose a equals 2. If none matches, n holds the last one
                                    // parsed.
                                    for (i in 0 until authHeaders.size) {
                                        client.n = C.e(authHeaders.get(i) as String)
                                        if (client.n.a == 2) {
                                            break
                                        }
                                    }
                                    G0.n_2.a(client).v()
                                    client.q = true
                                    return
                                }
                                val message = C.h(method) + " " + status
                                G0.n_2.f(client, y_2(message))
                                return
                            }
                            // For a 200, methods 1, 3, 7, 8, 9, 11 and 12 need nothing more, and
                            // the other listed methods pass parsed data to the listener. An
                            // unknown method throws IllegalStateException, which neither catch
                            // below handles.
                            when (method) {
                                1, 3, 7, 8, 9, 11, 12 -> return
                                2 -> {
                                    // The body text is parsed as a session description, and 3 is
                                    // passed to W6.D_2 with the headers and that description.
                                    val sessionDescription: H_2 = G0.I_2.a(response.d as String)
                                    messageListener.x(W6.D_2(3, responseHeaders, sessionDescription))
                                    return
                                }
                                4 -> {
                                    val publicMethods = C.b(responseHeaders.c("Public"))
                                    messageListener.y(m5.c_2(publicMethods))
                                    return
                                }
                                5 -> {
                                    messageListener.z()
                                    return
                                }
                                6 -> {
                                    val rangeHeader = responseHeaders.c("Range")
                                    // A missing Range header falls back to E_2.c. If RTP-Info
                                    // fails to parse with F_2, an empty list is used, so a bad
                                    // RTP-Info never fails the whole response.
                                    val timing: E_2 = if (rangeHeader == null) E_2.c else E_2.a(rangeHeader)
                                    val trackTimings = try {
                                        val rtpInfo = responseHeaders.c("RTP-Info")
                                        if (rtpInfo == null) ImmutableList.of() else G0.F_2.a(G0.n_2.c(client), rtpInfo)
                                    } catch (e: F_2) {
                                        ImmutableList.of()
                                    }
                                    messageListener.A(S_2(timing, trackTimings))
                                    return
                                }
                                10 -> {
                                    val sessionHeader = responseHeaders.c("Session")
                                    val transportHeader = responseHeaders.c("Transport")
                                    // Both headers are required, but only the Session value is
                                    // parsed and passed on.
                                    if (sessionHeader == null || transportHeader == null) {
                                        throw F_2.c("Missing mandatory session or transport header", null)
                                    }
                                    val session: G0.B_2 = C.c(sessionHeader)
                                    messageListener.B(C6.a_2(session))
                                    return
                                }
                                else -> throw IllegalStateException()
                            }
                        } catch (e: F_2) {
                            e
                        } catch (e: IllegalArgumentException) {
                            e
                        }
                        // Only an F_2 or an IllegalArgumentException (which includes
                        // NumberFormatException) reaches here, as the error passed to G0.n_2.f.
                        // The returns inside the try skip this line.
                        G0.n_2.f(client, y_2(error))
                    }
                } else {
                    // Incoming request: answered with "Method Not Allowed".
                    val matcher = C.a.matcher(lines.get(0))
                    q0.a_2.e(matcher.matches())
                    val methodName = matcher.group(1)
                    C.a(methodName)
                    val uriText = matcher.group(2)
                    Uri.parse(uriText)
                    val emptyLineIndex = lines.indexOf("")
                    q0.a_2.e(emptyLineIndex > 0)
                    val headerLines = lines.subList(1, emptyLineIndex)
                    val headersBuilder = C0.b_2(1)
                    headersBuilder.f(headerLines)
                    val requestHeaders: G0.o_2 = headersBuilder.g()
                    Joiner.on(C.h).join(lines.subList(emptyLineIndex + 1, lines.size))
                    val cSeqText = requestHeaders.c("CSeq")
                    // The request's CSeq is echoed in the reply. This parseInt is outside any try,
                    // so a bad or missing CSeq throws from run().
                    val cSeq = Integer.parseInt(cSeqText)
                    val sender: X6.o_2 = client.g
                    val owner = sender.d as G0.n_2
                    val sessionId = owner.c
                    val userAgent = owner.k
                    // The 405 reply's headers are built from the owner's c and k and the request's
                    // CSeq, and the check below requires the result to hold CSeq.
                    val replyHeaders: G0.o_2 = C0.b_2(sessionId, userAgent, cSeq).g()
                    val reply = X6.o_2(405, replyHeaders, "")
                    val headers = reply.c as G0.o_2
                    q0.a_2.e(headers.c("CSeq") != null)
                    val builder = ImmutableList.builder<String>()
                    val status = reply.b
                    // Maps a status code to its reason phrase and throws IllegalArgumentException
                    // for any code not listed. The 405 built above is always listed.
                    val reasonPhrase = when (status) {
                        200 -> "OK"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        else -> throw IllegalArgumentException()
                    }
                    // Serializes the reply as the status line, then one "Name: value" line per
                    // header value, an empty line and the body. For example: "RTSP/1.0 405 Method
                    // Not Allowed", "CSeq: 3", "", "".
                    builder.add(q0.t_2.o("%s %s %s", "RTSP/1.0", status, reasonPhrase))
                    val headerMultimap = headers.a()
                    val names = headerMultimap.keySet().iterator()
                    while (names.hasNext()) {
                        val name = names.next()
                        val values = headerMultimap.get(name)
                        for (i in 0 until values.size) {
                            builder.add(q0.t_2.o("%s: %s", name, values.get(i)))
                        }
                    }
                    builder.add("")
                    builder.add(reply.d as String)
                    val replyLines = builder.build()
                    owner.i.c(replyLines)
                    // b never decreases. For example, a b of 4 and an incoming CSeq of 7 leave b
                    // at 8.
                    sender.b = Math.max(sender.b, cSeq + 1)
                }
                return
            }

            16 -> {
                val writer = target as m0_2
                val bytes = arg as ByteArray
                // A failed write is passed to G0.n_2.f only while f on writer.e is false; when f
                // is true the exception is dropped.
                try {
                    (writer.b as OutputStream).write(bytes)
                } catch (e: Exception) {
                    if (!(writer.e as G0.z_2).f) {
                        val listener: Q6.e_2 = (writer.e as G0.z_2).a
                        G0.n_2.f(listener.c as G0.n_2, e)
                    }
                }
                return
            }

            17 -> {
                val result = target as s7.g
                // An IllegalStateException from success is ignored, and any other exception
                // propagates out of run().
                try {
                    result.success(arg)
                } catch (e: IllegalStateException) {
                }
                return
            }

            18 -> {
                val mediaPeriod = target as X_2
                val icyHeaders: f1.b_2? = mediaPeriod.r
                val seekMap = arg as S0.B_2
                // With r set, the given seek map is swapped for an S0.t_2 built from TIME_UNSET. A
                // still takes its value from the given map.
                mediaPeriod.z = if (icyHeaders == null) seekMap else S0.t_2(CommonUtils.TIME_UNSET)
                mediaPeriod.A = seekMap.j()
                var isLive = false
                // B is true only when T is false and j() returns exactly TIME_UNSET. C is 7 in that
                // case, otherwise 1.
                if (!mediaPeriod.T && seekMap.j() == CommonUtils.TIME_UNSET) {
                    isLive = true
                }
                mediaPeriod.B = isLive
                mediaPeriod.C = if (!isLive) 1 else 7
                // With v set, A, the seek map's f() and B go to g.x at once; otherwise z() is
                // called instead.
                if (mediaPeriod.v) {
                    val durationUs = mediaPeriod.A
                    val isSeekable = seekMap.f()
                    val live = mediaPeriod.B
                    mediaPeriod.g.x(durationUs, isSeekable, live)
                } else {
                    mediaPeriod.z()
                }
                return
            }

            19 -> {
                // Kotlin string concatenation turns a null message into the text "null", so the
                // error always has a message.
                val message = "Caught IllegalStateException: " + (arg as IllegalStateException).message
                (target as t7.h_2).error("IllegalStateException", message, null)
                return
            }

            20 -> {
                FlutterHmsInstanceId.e(target as FlutterHmsInstanceId, arg as t7.q_2)
                return
            }

            21 -> {
                val appName = target as String
                val completion = arg as H4.j_2
                try {
                    // A failed lookup, or an exception from completion.b, goes to completion.a. An
                    // IllegalStateException from b() is ignored, so completion.b(null) still runs.
                    val app = P4.g.e(appName)
                    try {
                        app.b()
                    } catch (e: IllegalStateException) {
                    }
                    completion.b(null)
                } catch (e: Exception) {
                    completion.a(e)
                }
                return
            }

            22 -> {
                // Cases 22, 23 and 27 all call g on an L.d_2. Case 22 unwraps a Ref.ObjectRef, 23
                // passes M.a_2 built from the exception message (possibly null), and 27 passes arg
                // unchanged.
                val element = (arg as Ref.ObjectRef<*>).element
                (target as L.d_2).g(element)
                return
            }

            23 -> {
                val message = (arg as Exception).message
                val failure = M.a_2(message)
                (target as L.d_2).g(failure)
                return
            }

            24 -> {
                val listener = target as X6.m0_2
                val player: u0.E_2 = (listener.c as u0.B_2).a
                // The format is stored on the player first, and the event queued on l with 25 is
                // built from that stored value.
                player.p0_3 = arg as b0_2
                val format: b0_2 = player.p0_3
                player.l.e(25, u0.A_2(format))
                return
            }

            25 -> {
                val listener = target as X6.m0_2
                val owner = listener.c as u0.B_2
                val format = arg as n0.o_2
                val player = owner.a
                // Z keeps the latest format. The analytics event 1017 uses K() for its time and 3
                // as the last argument of v0.b_2.
                player.Z = format
                val analytics: v0.c_2 = player.r
                val eventTime: v0.a_2 = analytics.K()
                analytics.L(eventTime, 1017, v0.b_2(eventTime, format, 3))
                return
            }

            26 -> {
                val listener = target as X6.m0_2
                val counters = arg as u0.g
                synchronized(counters) {}
                val owner = listener.c as u0.B_2
                val player = owner.a
                val analytics: v0.c_2 = player.r
                // Unlike case 25, the event time comes from H applied to analytics.d.f. After
                // event 1020, Z is reset to null, clearing the value case 25 stored.
                val eventTime: v0.a_2 = analytics.H(analytics.d.f as K0.I_2)
                analytics.L(eventTime, 1020, g0_2(eventTime, counters, 20))
                player.Z = null
                return
            }

            27 -> {
                (target as L.d_2).g(arg)
                return
            }

            28 -> {
                (target as S.g).f().onResult(arg as L.n_2)
                return
            }

            else -> {
                (target as S.g).f().g((arg as Ref.ObjectRef<*>).element)
                return
            }
        }
    }
}
