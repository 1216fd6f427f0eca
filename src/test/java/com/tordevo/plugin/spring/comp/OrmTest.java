/*
 * Runs the ORM builders (Select, Insert, Update, Delete, SqlExecutor, Callable) together with
 * DbUtil and DbEntityCreator against orm_* tables in the local test database. The nested classes
 * are annotated tables, views and procedure mappings that the tests read and write. schema()
 * creates the tables and procedures once, and seed() resets departments, users and attrs before
 * every test, so the counts in the assertions refer to that fixed data. orm_ids is never cleared,
 * so the generator test compares against max(seq).
 */
package com.tordevo.plugin.spring.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tordevo.TestDb;
import com.tordevo.plugin.spring.dao.SpringJdbcDao;
import com.tordevo.plugin.spring.entity.LOrmBaseObject;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.plugin.spring.threadlocal.DatasourceThreadLocal;
import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.JoinColumn;
import com.tordevo.sys.annotation.database.OrderBy;
import com.tordevo.sys.annotation.database.Proceduce;
import com.tordevo.sys.annotation.database.SqlParam;
import com.tordevo.sys.annotation.database.Table;
import com.tordevo.sys.annotation.database.VAttribute;
import com.tordevo.sys.annotation.database.VColumn;
import com.tordevo.sys.annotation.database.VWhere;
import com.tordevo.sys.annotation.database.View;
import com.tordevo.sys.annotation.database.Where;
import com.tordevo.sys.util.DbEntityCreator;
import com.tordevo.sys.util.DbUtil;
import com.tordevo.sys.util.FileUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * ORM各操作在本机MariaDB（tordevo_test，表orm_*）上的测试
 */
public class OrmTest {

	@Table(TableName = "orm_dept")
	@Where(FieldName = "flag", compare = SqlCompare.EQ, Value = "'1'")
	public static class Dept extends LOrmBaseObject {
		@Id(Generator = "uuid") @Column(ColumnName = "id") private String id;
		@Column(ColumnName = "name") private String name;
		@Column(ColumnName = "flag") private String flag;
		/**
		 * A joined list of users whose deptId equals this id, ordered by age descending; getUsers
		 * calls initListValue on it before returning.
		 */
		@JoinColumn(Left = "id", Right = "deptId") @OrderBy(FieldName = "age", value = "desc") private List<User> users;

		public List<User> getUsers() {
			initListValue("users");
			return users;
		}
	}

	// 虚字段email放在最前，其后各列的下标都依赖它的占位
	@Table(TableName = "orm_user")
	@VAttribute(Name = "attrs", ClassName = Attr.class, Wheres = @VWhere(FieldName = "userId", value = "id"))
	public static class User extends LOrmBaseObject {
		/**
		 * Read from orm_attr rows where userId = id and akey = 'email'. Insert and Update write
		 * this field to that attr row, as the change-tracking test checks.
		 */
		@VColumn(VAttributeName = "attrs", FieldName = "val", Wheres = @VWhere(FieldName = "akey", svalue = "email")) private String email;
		@Id(Generator = "uuid") @Column(ColumnName = "id") private String id;
		/**
		 * Null = false makes inserting a User without a name return false.
		 */
		@Column(ColumnName = "name", Null = false) private String name;
		@Column(ColumnName = "age") private Integer age;
		@Column(ColumnName = "salary") private BigDecimal salary;
		@Column(ColumnName = "dept_id") private String deptId;
		@JoinColumn(Left = "deptId", Right = "id") private Dept dept;

		public String getEmail() {
			initVAttrValue("attrs");
			return email;
		}
	}

	@Table(TableName = "orm_attr")
	public static class Attr {
		@Id(Generator = "uuid") @Column(ColumnName = "id") private String id;
		@Column(ColumnName = "user_id") private String userId;
		/**
		 * "e-mail" fits the 20-character length but breaks the lowercase-letters pattern, so its
		 * insert returns false.
		 */
		@Column(ColumnName = "akey", ColumnLength = 20, Pattern = "^[a-z]+$") private String akey;
		@Column(ColumnName = "val") private String val;
	}

	// 关联自身（dept_id当作上级的id）；虚字段seven取orm_attr中akey为数字7的行
	@Table(TableName = "orm_user")
	@VAttribute(Name = "nums", ClassName = NumAttr.class, Wheres = @VWhere(FieldName = "userId", value = "id"))
	public static class Mate extends LOrmBaseObject {
		/**
		 * The string "7" is compared with NumAttr's Integer akey; the self-join test expects the
		 * row stored with akey '7' to match.
		 */
		@VColumn(VAttributeName = "nums", FieldName = "val", Wheres = @VWhere(FieldName = "akey", svalue = "7")) private String seven;
		@Id(Generator = "uuid") @Column(ColumnName = "id") private String id;
		@Column(ColumnName = "name") private String name;
		@Column(ColumnName = "dept_id") private String deptId;
		@JoinColumn(Left = "deptId", Right = "id") private Mate boss;

		public String getSeven() {
			initVAttrValue("nums");
			return seven;
		}
	}

	@Table(TableName = "orm_attr")
	public static class NumAttr {
		@Id(Generator = "uuid") @Column(ColumnName = "id") private String id;
		@Column(ColumnName = "user_id") private String userId;
		@Column(ColumnName = "akey") private Integer akey;
		@Column(ColumnName = "val") private String val;
	}

	/**
	 * Rows come from this grouping query instead of a table; with the seed data, d1 has cnt 3.
	 */
	@View("select dept_id, count(*) cnt from orm_user group by dept_id")
	public static class DeptCount {
		@Column(ColumnName = "dept_id") private String deptId;
		@Column(ColumnName = "cnt") private Long cnt;
	}

	@Table(TableName = "orm_ids")
	public static class Ids {
		/**
		 * Each column uses a different generator. insertIdGenerators checks that seq equals
		 * max(seq), u has 36 characters, t is longer than 13, c lies within 5 s of the insert
		 * time, and the script gives "S42".
		 */
		@Id(Generator = "db_increase") @Column(ColumnName = "seq") private Long seq;
		@Id(Generator = "uuid") @Column(ColumnName = "u") private String u;
		@Id(Generator = "timerandom") @Column(ColumnName = "t") private String t;
		@Id(Generator = "currsecond") @Column(ColumnName = "c") private Long c;
		@Id(Generator = "selfdefine", Script = "'S' + (40 + 2)") @Column(ColumnName = "s") private String s;
	}

	/**
	 * 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so reading it back
	 * unchanged shows that it was kept as a long.
	 */
	@View("select 12500000e0 d, 9007199254740993 n")
	public static class Num {
		@Column(ColumnName = "d") private Double d;
		@Column(ColumnName = "n") private Long n;
	}

	@Proceduce("{call orm_proc(?, ?)}")
	public static class Greet {
		@SqlParam(Index = 1, Type = SqlParam.TYPE_IN) private String name;
		@SqlParam(Index = 2, Type = SqlParam.TYPE_OUT) private String greeting;
	}

	@Proceduce("{call orm_rows(?)}")
	public static class Rows {
		/**
		 * Initialized as an ArrayList; callableInOut expects initSqlParamContent to report
		 * ArrayList as this parameter's class.
		 */
		@SqlParam(Index = 1, Type = SqlParam.TYPE_OUT) private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	}

	/**
	 * A constant, because the data-source switch test creates the same table in the second
	 * database.
	 */
	private static final String DEPT_DDL = "create table if not exists orm_dept (id varchar(40) primary key, name varchar(40), flag char(1))";

	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void schema() {
		jdbc = TestDb.jdbc();
		jdbc.execute(DEPT_DDL);
		jdbc.execute("create table if not exists orm_user (id varchar(40) primary key, name varchar(40) not null, age int, salary decimal(10,2), dept_id varchar(40))");
		jdbc.execute("create table if not exists orm_attr (id varchar(40) primary key, user_id varchar(40), akey varchar(20), val varchar(60))");
		jdbc.execute("create table if not exists orm_ids (seq bigint auto_increment primary key, u varchar(40), t varchar(60), c bigint, s varchar(40))");
		// create or replace lets reruns against an existing database succeed.
		jdbc.execute("create or replace procedure orm_proc(in p_name varchar(40), out p_greet varchar(60)) begin set p_greet = concat('hi ', p_name); end");
		jdbc.execute("create or replace procedure orm_touch() begin update orm_dept set name = 'Touched' where id = 'd2'; end");
	}

	@Before
	public void seed() {
		// Every test starts from d1 Sales (flag 1) and d2 Old (flag 0), plus users aged 30, 20,
		// 50, 40 and 10, where only ann has a salary and dan has no department.
		jdbc.batchUpdate("delete from orm_dept", "delete from orm_user", "delete from orm_attr",
				"insert into orm_dept values ('d1','Sales','1'), ('d2','Old','0')",
				"insert into orm_user values ('u1','ann',30,100.50,'d1'), ('u2','bob',20,null,'d1'), ('u3','cid',50,null,'d2'), ('u4','dan',40,null,null), ('u5','eve',10,null,'d1')");
	}

	/**
	 * Counts the users that match one where clause; args are the comparison's values, none for
	 * ISNULL.
	 */
	private static int count(SqlCompare comp, String field, Object... args) {
		return Select.from(User.class).addWhereCause(field, comp, args).list().size();
	}

	private static List<String> names(List<User> users) {
		List<String> names = new ArrayList<String>();
		for (User u : users) {
			names.add(u.name);
		}
		return names;
	}

	/** 记下所建语句的连接；其close不关真实连接，以查看各语句是否已关闭 */
	private static Connection statementSpy(final Connection real, final List<Statement> made) {
		return (Connection) Proxy.newProxyInstance(OrmTest.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
			// Ignoring close keeps the real connection open for the caller's own
			// try-with-resources.
			Object r = "close".equals(m.getName()) ? null : m.invoke(real, a);
			if (r instanceof Statement) {
				made.add((Statement) r);
			}
			return r;
		});
	}

	/**
	 * Alternating key and value arguments; each key must be a String.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	@Test
	public void selectWhereOrderAndPaging() {
		int[] counts = { count(SqlCompare.LESS, "age", 20), count(SqlCompare.LESS_EQ, "age", 20), count(SqlCompare.MORE, "age", 40),
				count(SqlCompare.MORE_EQ, "age", 40), count(SqlCompare.EQ, "name", "bob"), count(SqlCompare.NOT_EQ, "name", "bob"),
				count(SqlCompare.LIKE, "name", "%n"), count(SqlCompare.IN, "age", 10, 20, 30), count(SqlCompare.BETWEEN_AND, "age", 20, 40),
				count(SqlCompare.ISNULL, "salary"), count(SqlCompare.ISNOTNULL, "salary"),
				count(SqlCompare.NESTING, "deptId", " in (select id from orm_dept where name = ?)", "Sales") };
		// With ages 10 to 50: LESS 20 gives eve, LESS_EQ adds bob, and MORE 40 gives cid. LIKE
		// '%n' matches ann and dan, BETWEEN is inclusive (20, 30, 40), four salaries are null, and
		// NESTING matches the three Sales users.
		assertEquals("[1, 2, 1, 2, 1, 4, 2, 3, 3, 4, 1, 3]", Arrays.toString(counts));

		User ann = Select.from(User.class).addWhereCause("name", SqlCompare.EQ, "ann").map();
		assertEquals(Integer.valueOf(30), ann.age);
		assertEquals(new BigDecimal("100.50"), ann.salary);
		assertEquals("[cid, dan, ann, bob, eve]", names(Select.from(User.class).addOrderCause("age", "desc").list()).toString());
		assertEquals("[eve, bob]", names(Select.from(User.class).addOrderCause("age").top(2)).toString());

		final List<Object> seen = new ArrayList<Object>();
		// Each row goes to the callback, and the name column is read under the alias A_NAME; ages
		// above 25 are ann, cid and dan.
		Select.from(User.class).addWhereCause("age", SqlCompare.MORE, 25).query(rs -> seen.add(rs.getObject("A_NAME")));
		assertEquals(3, seen.size());

		// 第2页按age倒序取两条，页数由记录数和每页条数得出
		Page<User> page = new Page<User>(2, 2);
		Select.from(User.class).addOrderCause("age", "desc").page(page);
		assertEquals(5, page.getRecordCount());
		// 5 records at 2 per page give 3 pages; page 2 of cid, dan, ann, bob, eve is ann, bob.
		assertEquals(3, page.getPageCount());
		assertEquals("[ann, bob]", names(page.getRecords()).toString());
	}

	@Test
	public void joinListViewAndClassWhere() {
		assertEquals("Sales", Select.from(User.class).addWhereCause("id", SqlCompare.EQ, "u1").map().dept.name);
		// 类上的@Where也限定关联：d2的flag不是1
		assertNull(Select.from(User.class).addWhereCause("id", SqlCompare.EQ, "u3").map().dept.name);
		List<Dept> depts = Select.from(Dept.class).list();
		assertEquals(1, depts.size());
		// Only d1 passes the flag filter, and its users come back as ann 30, bob 20, eve 10.
		assertEquals("[ann, bob, eve]", names(depts.get(0).getUsers()).toString());

		assertEquals(Long.valueOf(3), Select.from(DeptCount.class).addWhereCause("deptId", SqlCompare.EQ, "d1").map().cnt);
		Num num = Select.from(Num.class).map();
		assertEquals(Double.valueOf(12500000), num.d);
		assertEquals(Long.valueOf(9007199254740993L), num.n);
	}

	@Test
	public void rawSqlWithNamedParams() throws Exception {
		// 别名是结果map的键；参数可跟在 * 之后
		List<Map<String, Object>> rows = Select.search("select name as title from orm_user where age * ?k > ?min order by age", map("k", 2, "min", 60));
		// age*2 > 60 means age > 30, which leaves cid and dan, with dan first by age.
		assertEquals(2, rows.size());
		assertEquals("dan", rows.get(0).get("title"));
		assertEquals("ann", Select.searchOne("select name from orm_user where id = ?id", map("id", "u1")).get("name"));
		// Positional ? also binds; the ages above 15 are 20, 30, 40 and 50, and the count comes
		// back as the string "4".
		assertEquals("4", Select.getCountValue("select count(*) VALUE from orm_user where age > ?", 15));

		Page<Map<String, Object>> page = new Page<Map<String, Object>>(2, 2);
		Select.searchPage("select name from orm_user where age > ?a order by age", map("a", 15), page);
		// 4 rows at 2 per page make 2 pages, and page 2 starts with the third row by age, dan.
		assertEquals(4, page.getRecordCount());
		assertEquals(2, page.getPageCount());
		assertEquals("dan", page.getRecords().get(0).get("name"));

		try (Connection conn = TestDb.dataSource(TestDb.URL).getConnection()) {
			assertEquals("bob", DbUtil.queryOne(conn, "select name as title from orm_user where id = ?id", map("id", "u2")).get("title"));
		}
	}

	@Test
	public void dbUtilBindsOtherTypesFailsAsNullClosesStatements() throws Exception {
		try (Connection conn = TestDb.dataSource(TestDb.URL).getConnection()) {
			// A BigDecimal named parameter binds and matches ann's DECIMAL salary 100.50.
			assertEquals("ann", DbUtil.queryOne(conn, "select name from orm_user where salary = ?s", map("s", new BigDecimal("100.50"))).get("name"));
			assertNull("出错不是空结果", DbUtil.queryList(conn, "select nope from orm_user", map()));
			final List<Statement> made = new ArrayList<Statement>();
			Connection spy = statementSpy(conn, made);
			// Expects 2 for the two one-row updates, then one statement per SQL, each closed after
			// use.
			assertEquals(2, DbUtil.execute(spy, Arrays.asList("update orm_user set age = 31 where id = 'u1'", "update orm_user set age = 21 where id = 'u2'")));
			assertEquals(2, made.size());
			assertTrue(made.get(0).isClosed() && made.get(1).isClosed());
		}
	}

	@Test
	public void insertIdGenerators() {
		Ids ids = new Ids();
		// Taken before the insert, so the currsecond value must fall between this second and five
		// seconds later.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(Insert.values(ids));
		assertEquals(ids.seq, jdbc.queryForObject("select max(seq) from orm_ids", Long.class));
		assertEquals(36, ids.u.length());
		assertTrue(ids.t.length() > 13);
		assertTrue(ids.c >= now && ids.c <= now + 5);
		assertEquals("S42", ids.s);
		assertEquals("S42", jdbc.queryForObject("select s from orm_ids where seq = ?", String.class, ids.seq));
	}

	@Test
	public void insertUpdateDeleteWithVAttributeAndChangeTracking() {
		User u = new User();
		u.name = "fay";
		u.age = 33;
		u.salary = new BigDecimal("12.34");
		u.email = "fay@x.org";
		// Insert generates the uuid id and also writes email as an orm_attr row, which is read
		// back below.
		assertTrue(Insert.values(u));
		assertEquals(new BigDecimal("12.34"), jdbc.queryForObject("select salary from orm_user where id = ?", BigDecimal.class, u.id));
		assertFalse("name不能为空", Insert.values(new User()));
		Attr bad = new Attr();
		bad.akey = "e-mail";
		assertFalse("akey长度内但不合规则", Insert.values(bad));

		User back = Select.from(User.class).addWhereCause("id", SqlCompare.EQ, u.id).map();
		assertEquals("fay@x.org", back.getEmail());
		// 只发送变化的列：库里另改的age不被覆盖
		jdbc.update("update orm_user set age = 99 where id = ?", u.id);
		back.name = "fay2";
		back.email = "fay@y.org";
		// Expects 2: the name changes in orm_user and the email in orm_attr, while age keeps the
		// 99 set directly in the database.
		assertEquals(2, Update.byId(back));
		assertEquals("fay2/99", jdbc.queryForObject("select concat(name, '/', age) from orm_user where id = ?", String.class, u.id));
		assertEquals("fay@y.org", jdbc.queryForObject("select val from orm_attr where user_id = ? and akey = 'email'", String.class, u.id));

		Attr attr = Select.from(Attr.class).addWhereCause("userId", SqlCompare.EQ, u.id).map();
		attr.val = "v";
		assertEquals(1, Update.byId(attr));
		// Builds a set/where update without loading the entity; only fay2's row matches.
		assertEquals(1, Update.from(User.class).addSetCause("age", 34).addWhereCause("name", SqlCompare.EQ, "fay2").commit());
		assertEquals(Integer.valueOf(34), jdbc.queryForObject("select age from orm_user where id = ?", Integer.class, u.id));

		// Deleting by id also removes fay's attr row, 2 rows in all, which leaves orm_attr empty.
		assertEquals(2, Delete.byId(back));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from orm_attr", Integer.class));
		// Only eve is under 15; with fay already deleted, 4 of the 5 seeded users remain.
		assertEquals(1, Delete.from(User.class).addWhereCause("age", SqlCompare.LESS, 15).commit());
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select count(*) from orm_user", Integer.class));
	}

	@Test
	public void sqlExecutorCommitRollbackAndDatasourceSwitch() {
		SqlExecutor ex = SqlExecutor.getInstance();
		// Positional and named parameters mixed in one batch; commit returns 2 for the two rows.
		ex.addSql("insert into orm_dept (id, name, flag) values (?, ?, ?)", "d3", "New", "1");
		ex.addSql("update orm_dept set name = ?name where id = ?id", map("name", "Sales2", "id", "d1"));
		assertEquals(2, ex.commit());
		// d1 and the new d3 have flag 1, while d2 stays filtered out.
		assertEquals(2, Select.from(Dept.class).list().size());

		ex = SqlExecutor.getInstance();
		ex.addSql("insert into orm_dept (id, name, flag) values (?, ?, ?)", "d4", "X", "1");
		// Reusing the existing key d1 makes the second insert fail, so commit gives -1 and the d4
		// insert is undone as well.
		ex.addSql("insert into orm_dept (id, name, flag) values (?, ?, ?)", "d1", "dup", "1");
		assertEquals(-1, ex.commit());
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from orm_dept where id = 'd4'", Integer.class));

		DataSource other = TestDb.dataSource(TestDb.URL.replace("tordevo_test", "tordevo_orm2"));
		JdbcTemplate otherJdbc = new JdbcTemplate(other);
		otherJdbc.batchUpdate(DEPT_DDL, "delete from orm_dept", "insert into orm_dept values ('r1','Remote','1')");
		// Points this thread's ORM calls at the second database; it is reset in finally so later
		// code uses the default again.
		DatasourceThreadLocal.set(other);
		try {
			assertEquals("Remote", Select.from(Dept.class).map().name);
			Dept d = new Dept();
			d.name = "R2";
			d.flag = "1";
			assertTrue(Insert.values(d));
		} finally {
			DatasourceThreadLocal.set(null);
		}
		assertEquals(Integer.valueOf(2), otherJdbc.queryForObject("select count(*) from orm_dept", Integer.class));
		// The default database holds seeded d1 and d2 plus d3; d4 was rolled back.
		assertEquals(Integer.valueOf(3), jdbc.queryForObject("select count(*) from orm_dept", Integer.class));
	}

	@Test
	public void callableInOut() {
		Greet g = new Greet();
		g.name = "bob";
		assertTrue(Callable.execute(g));
		assertEquals("hi bob", g.greeting);
		Class<?>[] clzs = new Class<?>[1];
		// One-slot arrays for the single OUT parameter; only the class reported for it is checked.
		JdbcOperate.getInstance(Rows.class).initSqlParamContent(new Rows(), new String[1], new Integer[1], clzs, new Object[1]);
		assertEquals(ArrayList.class, clzs[0]);

		// 没有参数时可不传参数类型数组
		SpringJdbcDao<Object> dao = new SpringJdbcDao<Object>();
		dao.setDataSource(TestDb.dataSource(TestDb.URL));
		// orm_touch renames d2 to Touched, which the next line checks.
		dao.executeCallable("{call orm_touch()}", null, null, null, null);
		assertEquals("Touched", jdbc.queryForObject("select name from orm_dept where id = 'd2'", String.class));
	}

	@Test
	public void mistakenWhereOrSetIsRefused() {
		// 条件不能被略过，否则查、改、删的行会更多
		assertThrows(IllegalArgumentException.class, () -> Select.from(User.class).addWhereCause("dept", SqlCompare.EQ, "d1"));
		assertThrows(IllegalArgumentException.class, () -> Delete.from(User.class).addWhereCause("age", SqlCompare.LESS));
		// set不了的字段、值和没有where条件的update要告知调用方
		assertThrows(IllegalArgumentException.class, () -> Update.from(User.class).addSetCause("email", "x"));
		assertThrows(IllegalArgumentException.class, () -> Update.from(User.class).addSetCause("name", null));
		// A set with no where throws IllegalStateException, and the count after it confirms that
		// no row got age 1.
		assertThrows(IllegalStateException.class, () -> Update.from(User.class).addSetCause("age", 1).commit());
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from orm_user where age = 1", Integer.class));
	}

	@Test
	public void selfJoinAndNumericVColumnWhere() {
		// akey is stored as the string '7' and must still match NumAttr's Integer mapping.
		jdbc.update("insert into orm_attr values ('a7', 'u1', '7', 'seven')");
		Mate ann = Select.from(Mate.class).addWhereCause("id", SqlCompare.EQ, "u1").map();
		assertEquals("ann", ann.name);
		assertEquals("seven", ann.getSeven());
	}

	@Test
	public void sqlExecutorClosesEachStatementAndBindsOtherTypes() throws Exception {
		final List<Statement> stmts = new ArrayList<Statement>();
		final Connection real = TestDb.dataSource(TestDb.URL).getConnection();
		final Connection conn = statementSpy(real, stmts);
		// Every DataSource call returns the spied connection, so the executor's statements can be
		// counted and checked for closing.
		SqlExecutor ex = SqlExecutor.getInstance((DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataSource.class }, (p, m, a) -> conn));
		ex.addSql("update orm_dept set name = ? where id = ?", "A", "d1");
		ex.addSql("update orm_dept set name = ? where id = ?", "B", "d2");
		assertEquals(2, ex.commit());
		assertEquals(2, stmts.size());
		assertTrue(stmts.get(0).isClosed() && stmts.get(1).isClosed());
		real.close();

		ex = SqlExecutor.getInstance();
		// A Short argument is bound and stored as 7.
		ex.addSql("insert into orm_user (id, name, age) values (?, ?, ?)", "u6", "gus", (short) 7);
		assertEquals(1, ex.commit());
		assertEquals(Integer.valueOf(7), jdbc.queryForObject("select age from orm_user where id = 'u6'", Integer.class));
	}

	@Test
	public void entityCreatorWritesRelation() throws Exception {
		File dir = new File("target/gen");
		// Both spellings of the target-column attribute must produce the same generated join.
		for (String toAttr : new String[] { "toColum", "toColumn" }) {
			// The old file is deleted first, so the read below sees only this run's output.
			new File(dir, "gen/tordevo_test/OrmDept.java").delete();
			// & is escaped as &amp; because the URL sits inside an XML attribute.
			new DbEntityCreator("<L jdbcDriver=\"com.mysql.cj.jdbc.Driver\" jdbcUrl=\"" + TestDb.URL.replace("&", "&amp;")
					+ "\" jdbcUser=\"tordevo\" jdbcPwd=\"tordevo\" package=\"gen\"><LSchemas/><LRelations><LRelation type=\"2\""
					+ " fromSchema=\"tordevo_test\" fromTable=\"orm_user\" toSchema=\"tordevo_test\" toTable=\"orm_dept\">"
					+ "<LJoin fromColumn=\"dept_id\" " + toAttr + "=\"id\"/></LRelation></LRelations></L>", dir.getPath()).createEntity("tordevo_test", "orm_dept");
			String src = FileUtil.read(new File(dir, "gen/tordevo_test/OrmDept.java"));
			// Relation type 2 from orm_user.dept_id to orm_dept.id must give OrmDept an OrmUser
			// import, a JoinColumn from id to deptId, and an OrmUser field.
			assertTrue(src, src.contains("import gen.tordevo_test.OrmUser;") && src.contains("@JoinColumn(Left = \"id\", Right= \"deptId\")")
					&& src.contains("private OrmUser ormUser0;"));
		}
	}
}
