#!/usr/bin/env bash
# Starts the service's hosts on 127.0.0.1 and waits until each answers: the MongoDB stand-in
# (stubs/mongo, port 27017), Redis (6379), RabbitMQ (5672), the SMS gateway stand-in (stubs/sms, 18001),
# the FastDFS stand-in (stubs/fastdfs, 22122/23000/8888) and the Qiniu stand-in (stubs/qiniu, 18011). Installs what is missing first.
# A host that already answers is left as it is.
set -euo pipefail
cd "$(dirname "$0")/.."

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() {
    for _ in $(seq 1 120); do
        answers "$2" && return 0
        sleep 0.5
    done
    echo "$1 did not answer on port $2" >&2
    exit 1
}

missing=()
command -v redis-server >/dev/null || missing+=(redis-server)
command -v rabbitmq-server >/dev/null || missing+=(rabbitmq-server)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

mkdir -p target
if ! answers 27017; then
    mvn -q -B -f stubs/mongo/pom.xml package dependency:copy-dependencies -DoutputDirectory=target/lib
    setsid nohup java -cp "stubs/mongo/target/classes:stubs/mongo/target/lib/*" MongoLauncher 27017 \
        > target/mongo.log 2>&1 < /dev/null &
fi

if ! answers 18001; then
    setsid nohup java stubs/sms/SmsGateway.java 18001 > /tmp/channel-sms.log 2>&1 < /dev/null &
fi

# FastDFS stand-in (stubs/fastdfs): tracker 22122, storage 23000, its files over http on 8888
if ! answers 22122; then
    setsid nohup java stubs/fastdfs/FastDfsServer.java 22122 23000 8888 target/fastdfs \
        > target/fastdfs.log 2>&1 < /dev/null &
fi

# Qiniu stand-in (stubs/qiniu): uploads and the bucket's domain on 18011
if ! answers 18011; then
    setsid nohup java stubs/qiniu/QiniuServer.java 18011 target/qiniu > target/qiniu.log 2>&1 < /dev/null &
fi

if ! answers 6379; then
    redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save "" --appendonly no
fi

if ! answers 5672; then
    rabbitmq-server -detached
    rabbitmqctl wait --timeout 60 "/var/lib/rabbitmq/mnesia/rabbit@$(hostname -s).pid"
fi

wait_for MongoDB 27017
wait_for Redis 6379
wait_for RabbitMQ 5672
wait_for "SMS gateway" 18001
wait_for "FastDFS stand-in" 22122
wait_for "Qiniu stand-in" 18011
until redis-cli -h 127.0.0.1 -p 6379 ping | grep -q PONG; do sleep 0.5; done
echo "hosts up: MongoDB stand-in 27017, Redis 6379, RabbitMQ 5672, SMS 18001, FastDFS 22122, Qiniu 18011"
