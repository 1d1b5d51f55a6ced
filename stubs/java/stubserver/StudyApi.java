/*
 * Part of the replacement server (see ReplacementServer): what the study screens ask for. Under
 * /fanxixuexi/rest: a video's detail, a task's items, starting a task, marking an item done, the
 * user's task progress (upload and read back) and one task with the user's done counts. On the
 * web host: the watch page (/fxapp/) and the word quiz (/fxword/, with its answer record in
 * /fxword/api.php). Both pages talk to the app through the JavaScript object "myjs".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class StudyApi implements ReplacementServer.Api {

    private static final String F = "/fanxixuexi/rest";

    private final JsonObject study;
    private final JsonObject shell;
    private final JsonObject core;
    /** "userId_taskId" to the taskDetails last uploaded. */
    private final Map<String, JsonArray> userTaskData = new HashMap<>();
    /** "userId" to the ids of the task items reported done through updateTask. */
    private final Map<String, Set<Long>> doneItems = new HashMap<>();
    /** "userId_taskId_videoId" to the quiz answers ("1|0|2|…"). */
    private final Map<String, String> quizRecords = new HashMap<>();

    StudyApi(JsonObject seed) {
        study = seed.getAsJsonObject("study");
        shell = seed.getAsJsonObject("shell");
        core = seed.getAsJsonObject("core");
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path();
        if (path.startsWith("/fxapp")) {
            watchPage(ex);
            return true;
        }
        if (path.startsWith("/fxword/api.php")) {
            quizRecord(ex);
            return true;
        }
        if (path.startsWith("/fxword")) {
            quizPage(ex);
            return true;
        }
        if (!path.startsWith(F)) {
            return false;
        }
        switch (path.substring(F.length())) {
            case "/video/getVideoDetail":
                videoDetail(ex);
                return true;
            case "/task/getTaskDetail":
                taskItems(ex);
                return true;
            case "/task/startTask":
                startTask(ex);
                return true;
            case "/task/updateTask":
                updateTask(ex);
                return true;
            case "/task/uploadUserTaskData":
                uploadUserTaskData(ex);
                return true;
            case "/task/getUserTaskData":
                userTaskData(ex);
                return true;
            case "/task/getTaskList":
                // Only the one-task form (taskId given) is answered here, with the user's counts.
                return ex.param("taskId") != null && oneTask(ex);
            default:
                return false;
        }
    }

    /** The seeded detail, else one made from the shell's video with that id (or dialog id). */
    private synchronized JsonObject detailOf(long videoId) {
        JsonObject seeded = study.getAsJsonObject("videoDetails").getAsJsonObject(String.valueOf(videoId));
        if (seeded != null) {
            JsonObject detail = seeded.deepCopy();
            detail.addProperty("resourceId", videoId);
            return detail;
        }
        for (String field : new String[] {"id", "videoId"}) {
            for (JsonElement e : shell.getAsJsonArray("videos")) {
                JsonObject video = e.getAsJsonObject();
                if (video.has(field) && video.get(field).getAsLong() == videoId) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("dialogueId", video.get("videoId").getAsLong());
                    detail.addProperty("content", script(video.get("videoId").getAsLong()));
                    detail.addProperty("detail", video.get("subTitle").getAsString());
                    detail.addProperty("during", video.get("movieTime").getAsString());
                    detail.addProperty("resourceId", videoId);
                    return detail;
                }
            }
        }
        return null;
    }

    /** The lines of the core's dialog, spoken in turn by A and B. */
    private String script(long dialogId) {
        StringBuilder text = new StringBuilder();
        for (JsonElement e : core.getAsJsonArray("dialogs")) {
            if (e.getAsJsonObject().get("dialogID").getAsLong() == dialogId) {
                JsonArray lines = e.getAsJsonObject().getAsJsonArray("lines");
                for (int i = 0; i < lines.size(); i++) {
                    text.append(i == 0 ? "" : "\n").append(i % 2 == 0 ? "A: " : "B: ")
                            .append(lines.get(i).getAsJsonObject().get("transcript").getAsString());
                }
            }
        }
        return text.toString();
    }

    private void videoDetail(Exchange ex) throws IOException {
        JsonObject detail = detailOf(ex.longParam("videoId", 0));
        if (detail == null) {
            ex.status(404);
        } else {
            ex.json(200, detail.toString());
        }
    }

    private synchronized JsonArray itemsOf(long taskId) {
        JsonArray items = study.getAsJsonObject("taskDetails").getAsJsonArray(String.valueOf(taskId));
        return items == null ? new JsonArray() : items;
    }

    private void taskItems(Exchange ex) throws IOException {
        ex.json(200, itemsOf(ex.longParam("taskId", 0)).toString());
    }

    /** The user takes the task: it joins the user's tasks (status 3 of getTaskList). */
    private void startTask(Exchange ex) throws IOException {
        String userId = String.valueOf(ex.longParam("userId", 0));
        JsonElement taskId = JsonParser.parseString(String.valueOf(ex.longParam("taskId", 0)));
        synchronized (shell) {
            JsonObject userTasks = shell.getAsJsonObject("userTasks");
            if (!userTasks.has(userId)) {
                userTasks.add(userId, new JsonArray());
            }
            if (!userTasks.getAsJsonArray(userId).contains(taskId)) {
                userTasks.getAsJsonArray(userId).add(taskId);
            }
        }
        ex.json(200, "{}");
    }

    private synchronized void updateTask(Exchange ex) throws IOException {
        doneItems.computeIfAbsent(String.valueOf(ex.longParam("userId", 0)), k -> new HashSet<>())
                .add(ex.longParam("taskDetailId", 0));
        ex.json(200, "{}");
    }

    private synchronized void uploadUserTaskData(Exchange ex) throws IOException {
        JsonObject data = JsonParser.parseString(new String(ex.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray details = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("taskDetails")) {
            JsonObject detail = e.getAsJsonObject().deepCopy();
            for (String key : new String[] {"score", "practiceResult", "practiceNum"}) {
                if (!detail.has(key) || detail.get(key).isJsonNull()) {
                    detail.addProperty(key, "");
                }
            }
            details.add(detail);
        }
        userTaskData.put(data.get("userId").getAsLong() + "_" + data.get("taskId").getAsLong(), details);
        ex.json(200, "{}");
    }

    /** {"taskDetails":[…]} as last uploaded, or {} when the user has sent none for the task. */
    private synchronized void userTaskData(Exchange ex) throws IOException {
        JsonArray details = userTaskData.get(ex.longParam("userId", 0) + "_" + ex.longParam("taskId", 0));
        if (details == null) {
            ex.json(200, "{}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("taskDetails", details);
        ex.json(200, answer.toString());
    }

    /** The task (as a one-element list) with the user's done counts per kind of item. */
    private synchronized boolean oneTask(Exchange ex) throws IOException {
        long userId = ex.longParam("userId", 0);
        long taskId = ex.longParam("taskId", 0);
        JsonObject task = null;
        for (JsonElement e : shell.getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("taskId").getAsLong() == taskId) {
                task = e.getAsJsonObject().deepCopy();
            }
        }
        if (task == null) {
            ex.json(200, "[]");
            return true;
        }
        String[] kinds = {"Listen", "Watch", "Practice", "Speak"};
        int[] done = new int[4];
        Set<Long> marked = doneItems.getOrDefault(String.valueOf(userId), new HashSet<>());
        Map<Long, JsonObject> uploaded = new HashMap<>();
        JsonArray details = userTaskData.get(userId + "_" + taskId);
        if (details != null) {
            for (JsonElement e : details) {
                uploaded.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
            }
        }
        for (JsonElement e : itemsOf(taskId)) {
            JsonObject item = e.getAsJsonObject();
            int kind = item.get("actionType").getAsInt() - 1;
            if (kind < 0 || kind > 3) {
                continue;
            }
            long id = item.get("id").getAsLong();
            JsonObject progress = uploaded.get(id);
            boolean complete = marked.contains(id) || progress != null
                    && progress.get(kinds[kind].toLowerCase() + "Percentage").getAsInt() >= 100;
            if (complete) {
                done[kind]++;
            }
        }
        for (int i = 0; i < 4; i++) {
            task.addProperty("compeleted" + kinds[i] + "Nums", done[i]);
        }
        JsonArray list = new JsonArray();
        list.add(task);
        ex.json(200, list.toString());
        return true;
    }

    private void html(Exchange ex, String body) throws IOException {
        ex.send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The dialog's video; it reports the seconds watched to myjs while playing, on stop and at the end. */
    private void watchPage(Exchange ex) throws IOException {
        long id = ex.longParam("videoid", 0);
        html(ex, "<video id=\"v\" style=\"width:100%\" controls src=\"http://cdn.dalvoto.com/dialogs/" + id + "/"
                + id + ".mp4\"></video><script>\n"
                + "var v=document.getElementById('v');\n"
                + "function report(){if(window.myjs){myjs.runOnAndroidJavaScript(String(v.currentTime));}}\n"
                + "function videoPlay(){v.play();}\n"
                + "function videoStop(){v.pause();report();}\n"
                + "var last=0;v.addEventListener('timeupdate',function(){var now=Date.now();"
                + "if(now-last>=1000){last=now;report();}});\n"
                + "v.addEventListener('ended',report);\n"
                + "</script>");
    }

    private static String recordKey(Exchange ex, String user, String task, String video) {
        return ex.longParam(user, 0) + "_" + ex.longParam(task, 0) + "_" + ex.longParam(video, 0);
    }

    /** One question per word: pick its meaning. Answers are kept as 1 right, 0 wrong, 2 not yet. */
    private void quizPage(Exchange ex) throws IOException {
        long dialogId = ex.longParam("videoid", 0);
        JsonArray questions = study.getAsJsonObject("quizzes").getAsJsonArray(String.valueOf(dialogId));
        if (questions == null) {
            questions = new JsonArray();
        }
        String record;
        synchronized (this) {
            record = quizRecords.get(recordKey(ex, "userid", "taskid", "videoid"));
        }
        StringBuilder html = new StringBuilder();
        JsonArray answers = new JsonArray();
        for (int q = 0; q < questions.size(); q++) {
            JsonObject question = questions.get(q).getAsJsonObject();
            answers.add(question.get("answer").getAsInt());
            html.append("<p>").append(q + 1).append(". ").append(question.get("word").getAsString()).append("</p>");
            JsonArray choices = question.getAsJsonArray("choices");
            for (int c = 0; c < choices.size(); c++) {
                html.append("<label><input type=\"radio\" name=\"q").append(q).append("\" onclick=\"choose(")
                        .append(q).append(',').append(c).append(")\">").append(choices.get(c).getAsString())
                        .append("</label> ");
            }
        }
        String query = "user_id=" + ex.longParam("userid", 0) + "&task_id=" + ex.longParam("taskid", 0)
                + "&video_id=" + dialogId;
        html.append("<script>\n")
                .append("var answers=").append(answers).append(";\n")
                .append("var result=").append(record == null ? "null" : "'" + record + "'").append(";\n")
                .append("result=result?result.split('|'):answers.map(function(){return '2';});\n")
                .append("function choose(q,c){result[q]=c==answers[q]?'1':'0';")
                .append("var r=new XMLHttpRequest();r.open('GET','api.php?cmd=saveRecord&").append(query)
                .append("&result='+result.join('|'));r.send();}\n")
                .append("function setresult(){myjs.runOnAndroidJavaScript(result.join('|'));}\n")
                .append("</script>");
        html(ex, html.toString());
    }

    /** saveRecord keeps the quiz answers of a user, task and dialog; delRecord forgets them. */
    private synchronized void quizRecord(Exchange ex) throws IOException {
        String key = recordKey(ex, "user_id", "task_id", "video_id");
        if ("saveRecord".equals(ex.param("cmd"))) {
            quizRecords.put(key, ex.param("result"));
        } else if ("delRecord".equals(ex.param("cmd"))) {
            quizRecords.remove(key);
        } else {
            ex.status(400);
            return;
        }
        ex.json(200, "{\"status\":1}");
    }
}
