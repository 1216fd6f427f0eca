<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="t" uri="http://www.tordevo.com/tags" %>
<html>
<body>
<%-- 按path调用：结果放在以方法名为名的页面属性中 --%>
<t:busi path="/demo/hello/echo"><param name="word" value="hello"/></t:busi>
<p>path: echo = ${echo}</p>
<%-- 按code调用：结果放在以"C"加业务代码为名的页面属性中 --%>
<t:busi code="100_002,100_003"><param name="word" value="again"/></t:busi>
<p>code: C100_002 = ${C100_002}, C100_003 = ${C100_003}</p>
</body>
</html>
