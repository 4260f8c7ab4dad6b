#!/usr/bin/env bash
# Brings every host of the job up on loopback, and is safe to run twice:
# Redis and MariaDB from Debian (schema loaded), a Kafka broker (KRaft) and a standalone HBase server
# from Maven Central (services/pom.xml, jars kept off the job's classpath) with the four HBase tables,
# and the address-service stand-in from stubs/. Data and logs go to $SCALPER_RUN_DIR (/tmp/flink-ec-scalper).
set -euo pipefail
cd "$(dirname "$0")/.."
run=${SCALPER_RUN_DIR:-/tmp/flink-ec-scalper}
mkdir -p "$run"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() {
    for _ in $(seq 1 120); do up "$1" && return 0; sleep 1; done
    echo "$2 is not up on port $1, see $run/$2.log" >&2; exit 1
}
conf() { sed "s#@RUN_DIR@#$run#g" "$1" > "$2"; }

# Redis, MariaDB
if ! command -v redis-server >/dev/null || ! command -v mariadb >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq redis-server mariadb-server >/dev/null
fi
up 6379 || redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --logfile "$run/redis.log"
up 3306 || service mariadb start >/dev/null
wait_up 6379 redis
wait_up 3306 mariadb
mariadb < src/main/resources/schema.sql
for host in localhost 127.0.0.1; do
    mariadb -e "CREATE USER IF NOT EXISTS 'scalper'@'$host' IDENTIFIED BY 'scalper'; GRANT ALL ON ec_order.* TO 'scalper'@'$host';"
done

# the job's classpath (the stand-in uses its fastjson), the broker's and HBase's jars
[ -f target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
[ -f services/target/lib/kafka-tools-3.7.2.jar ] || mvn -q -B -f services/pom.xml dependency:copy-dependencies -DoutputDirectory=target/lib
lib="services/target/lib/*"
log4j="-Dlog4j.configuration=file:services/log4j.properties"

# Kafka
if ! up 9092; then
    conf services/kafka-server.properties "$run/kafka-server.properties"
    if [ ! -f "$run/kafka/meta.properties" ]; then
        java $log4j -cp "$lib" kafka.tools.StorageTool format -c "$run/kafka-server.properties" \
            -t "$(java $log4j -cp "$lib" kafka.tools.StorageTool random-uuid)" >/dev/null
    fi
    nohup java -Xmx512m $log4j -cp "$lib" kafka.Kafka "$run/kafka-server.properties" > "$run/kafka.log" 2>&1 &
fi

# HBase with its ZooKeeper
mkdir -p "$run/hbase-conf"
conf services/hbase-site.xml "$run/hbase-conf/hbase-site.xml"
if ! up 2181; then
    nohup java -Xmx1g $log4j -cp "$run/hbase-conf:$lib" org.apache.hadoop.hbase.master.HMaster start > "$run/hbase.log" 2>&1 &
fi

# address standardization service stand-in
if ! up 18080; then
    nohup java -cp "$(cat target/classpath.txt)" stubs/AddressService.java 18080 stubs/regions.csv > "$run/address.log" 2>&1 &
fi

wait_up 9092 kafka
# the job's input topics must exist before it starts
for topic in ec_oms_order ec_oms_order_status ec_oms_plat_order_decrypt_data ec_oms_scapling_product_base ec_oms_scapling_plan; do
    java $log4j -cp "$lib" org.apache.kafka.tools.TopicCommand --bootstrap-server 127.0.0.1:9092 \
        --create --if-not-exists --topic "rt.ec_order.$topic" >/dev/null
done
wait_up 2181 hbase
wait_up 18080 address
java $log4j -cp "$run/hbase-conf:$lib" services/HBaseTables.java flink_ec_scalper_order_detail \
    flink_ec_scalper_shop_area_order flink_ec_scalper_warning_goods_order flink_ec_scalper_warning_shop_area 2>>"$run/hbase.log"
echo "services up: redis 6379, mariadb 3306, kafka 9092, hbase zookeeper 2181, address stand-in 18080"
