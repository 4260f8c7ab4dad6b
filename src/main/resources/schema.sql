-- 防刷单方案维表，ScaplingPlan/ScaplingProductBase从这里加载到redis
CREATE DATABASE IF NOT EXISTS ec_order DEFAULT CHARACTER SET utf8mb4;
USE ec_order;

-- 方案：plan_type 1订单级 2货品级
CREATE TABLE IF NOT EXISTS ec_oms_scapling_plan (
    plan_code VARCHAR(64) NOT NULL PRIMARY KEY,
    plan_name VARCHAR(128),
    shop_code VARCHAR(64) NOT NULL,
    plan_type INT NOT NULL,
    strategy_code VARCHAR(64),
    plan_start_date DATETIME NOT NULL,
    plan_end_date DATETIME NOT NULL,
    threshold_0 INT,
    threshold_1 INT,
    threshold_2 INT,
    plan_status INT NOT NULL DEFAULT 1,
    del_flag INT NOT NULL DEFAULT 0,
    creator_id VARCHAR(64),
    creator_name VARCHAR(64),
    operator_id VARCHAR(64),
    operator_name VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    last_update_time DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

-- 方案白名单商品
CREATE TABLE IF NOT EXISTS ec_oms_scapling_product_base (
    plan_code VARCHAR(64) NOT NULL,
    product_code VARCHAR(64) NOT NULL,
    shop_code VARCHAR(64) NOT NULL,
    strategy_code VARCHAR(64),
    plan_start_date DATETIME NOT NULL,
    plan_end_date DATETIME NOT NULL,
    plan_status INT NOT NULL DEFAULT 1,
    del_flag INT NOT NULL DEFAULT 0,
    creator_id VARCHAR(64),
    creator_name VARCHAR(64),
    operator_id VARCHAR(64),
    operator_name VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    last_update_time DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (plan_code, product_code)
);
