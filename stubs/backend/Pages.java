// Part of the stand-in backend (see BackendServer): the web pages that the app's WebViews load, in
// their plainest working form (they read token and api from their query and call the API).
package backend;

import java.util.HashMap;
import java.util.Map;

class Pages {

    private static final Map<String, String> PAGES = new HashMap<>();

    // q: the query; call(path, body): the API's content (POST when a body is given); show(x): x as a table in #content;
    // bridge(m): the app's injected object that has method m
    private static final String JS = "var q={};location.search.substring(1).split('&').forEach(function(p){var kv=p.split('=');"
            + "if(kv[0])q[decodeURIComponent(kv[0])]=decodeURIComponent((kv[1]||'').replace(/\\+/g,' '));});\n"
            + "function call(path,body){return fetch(q.api+path,{method:body?'POST':'GET',headers:{'token':q.token,'Content-Type':'application/json'},"
            + "body:body?JSON.stringify(body):undefined}).then(function(r){return r.json();}).then(function(e){"
            + "if(e.code!=200)throw new Error(e.message);return e.content;});}\n"
            + "function esc(s){return String(s).replace(/[&<>]/g,function(c){return {'&':'&amp;','<':'&lt;','>':'&gt;'}[c];});}\n"
            + "function table(x){if(x===null||typeof x!='object')return esc(x);var h='<table>';for(var k in x)h+='<tr><th>'+esc(k)+'</th><td>'+table(x[k])+'</td></tr>';return h+'</table>';}\n"
            + "function show(x){document.getElementById('content').innerHTML=table(x);}\n"
            + "function fail(e){document.getElementById('content').textContent=e.message;}\n"
            + "function bridge(m){for(var k in window){try{if(window[k]&&typeof window[k][m]=='function')return window[k];}catch(e){}}return null;}\n";

    private static final String CHART = "var persons={},rates={};function initChart(){persons={};rates={};draw();}\n"
            + "function addPersons(list){list.forEach(function(p){persons[p.id]=p;});draw();}\n"
            + "function updateData(list){list.forEach(function(d){rates[d.id]=d;});draw();}\n"
            + "function draw(){var rows=[];for(var id in persons)rows.push({name:persons[id].headName,rate:(rates[id]||{}).rate,time:(rates[id]||{}).time});show(rows);}";

    static {
        page("report.html", "运动报告", "call('class/record/'+q.recordId).then(show,fail);");
        page("courseData.html", "课程数据", "call('plan/get/'+q.planId).then(show,fail);");
        page("barChart.html", "课程历史", "function initChart(){call('plan/get/'+q.planId).then(show,fail);}initChart();");
        page("fmsReport.html", "FMS报告", "call('data/getFms/'+q.fmsId).then(show,fail);");
        page("about.html", "关于我们", "show({'版本':q.v});");
        page("newChart.html", "心率", CHART);
        page("chart.html", "心率", CHART);
        page("share.html", "分享", "function setData(d){show(d);}");
        page("selectDate.html", "选择时间", "var d=(q.date||'').replace(' ','T').substring(0,16);\n"
                + "document.getElementById('content').innerHTML='<input id=\"b\" type=\"datetime-local\" value=\"'+d+'\"> - '"
                + "+'<input id=\"e\" type=\"datetime-local\"> <button id=\"ok\">确定</button>';\n"
                + "document.getElementById('ok').onclick=function(){function f(id){var v=document.getElementById(id).value;"
                + "return v?v.replace('T',' ')+':00':'';}var b=f('b'),e=f('e');\n"
                + "if(b&&!e){var t=new Date(b.replace(' ','T'));t.setHours(t.getHours()+1);function p(n){return ('0'+n).slice(-2);}"
                + "e=t.getFullYear()+'-'+p(t.getMonth()+1)+'-'+p(t.getDate())+' '+p(t.getHours())+':'+p(t.getMinutes())+':00';}\n"
                + "bridge('selectedTime').selectedTime(b,e);};");
    }

    private static void page(String name, String title, String script) {
        PAGES.put(name, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><div id=\"content\"></div><script>" + JS + script + "</script></body></html>");
    }

    static String get(String name) {
        return PAGES.get(name);
    }
}
