#!/usr/bin/env bash
# 安装并启动测试与示例所需的服务（仅监听127.0.0.1，数据放在自己的目录）：
#   MariaDB 127.0.0.1:3306（用户 tordevo/tordevo，建好代码用到的库表）
#   Redis   127.0.0.1:7000（单节点集群，拥有全部槽位，供JedisCluster使用）
#   memcached 127.0.0.1:11211
# 已在运行的服务不会重复启动。用法：bash scripts/servers.sh
set -eu
cd "$(dirname "$0")/.."
base=${TORDEVO_SERVER_DIR:-/tmp/tordevo-servers}
mkdir -p "$base"

need=""
command -v mariadbd >/dev/null || need="$need mariadb-server"
command -v redis-server >/dev/null || need="$need redis-server"
command -v memcached >/dev/null || need="$need memcached"
if [ -n "$need" ]; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q $need
fi

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { for _ in $(seq 1 60); do up "$1" && return 0; sleep 0.5; done; echo "port $1 did not open"; return 1; }

# MariaDB
if ! up 3306; then
	if [ ! -d "$base/mariadb/mysql" ]; then
		mariadb-install-db --user="$(id -un)" --datadir="$base/mariadb" --auth-root-authentication-method=socket >/dev/null
	fi
	mariadbd --user="$(id -un)" --datadir="$base/mariadb" --socket="$base/mariadb.sock" --pid-file="$base/mariadb.pid" \
		--bind-address=127.0.0.1 --port=3306 --skip-name-resolve --log-error="$base/mariadb.log" \
		--character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci --lower-case-table-names=1 &
	wait_up 3306
fi
{
	echo "CREATE USER IF NOT EXISTS 'tordevo'@'127.0.0.1' IDENTIFIED BY 'tordevo';"
	echo "GRANT ALL PRIVILEGES ON *.* TO 'tordevo'@'127.0.0.1' WITH GRANT OPTION;"
	find src/main/resources -name '*.sql' -print0 | sort -z | xargs -0 -r cat
} | mariadb --socket="$base/mariadb.sock" -uroot

# Redis：单节点集群
if ! up 7000; then
	mkdir -p "$base/redis"
	redis-server --bind 127.0.0.1 --port 7000 --dir "$base/redis" --cluster-enabled yes \
		--cluster-config-file nodes.conf --appendonly no --save '' --daemonize yes --logfile "$base/redis.log"
	wait_up 7000
fi
if ! redis-cli -p 7000 cluster info | grep -q 'cluster_slots_assigned:16384'; then
	redis-cli -p 7000 cluster addslots $(seq 0 16383) >/dev/null
fi
for _ in $(seq 1 60); do redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok' && break; sleep 0.5; done

# memcached
if ! up 11211; then
	memcached -d -l 127.0.0.1 -p 11211 -u "$(id -un)" -P "$base/memcached.pid"
	wait_up 11211
fi
echo "servers up: mariadb 3306, redis 7000, memcached 11211"
