CREATE TABLE IF NOT EXISTS message (
    message_id VARCHAR(64) NOT NULL PRIMARY KEY,
    sender VARCHAR(64),
    sender_name VARCHAR(64),
    title VARCHAR(255),
    message_body TEXT,
    message_level VARCHAR(8),
    is_draft VARCHAR(8),
    is_timing VARCHAR(8),
    need_claimant VARCHAR(8),
    claimant VARCHAR(64),
    is_read VARCHAR(8),
    is_collect VARCHAR(8),
    enable VARCHAR(8),
    claimant_time DATETIME,
    send_time DATETIME,
    msg_type VARCHAR(32),
    msg_time_id VARCHAR(64),
    path VARCHAR(255),
    link_text VARCHAR(255),
    first_catg VARCHAR(64),
    second_catg VARCHAR(64),
    alert_content VARCHAR(255),
    sender_email VARCHAR(128),
    sender_email_pwd VARCHAR(128),
    task_join_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_delay (
    message_id VARCHAR(64) NOT NULL PRIMARY KEY,
    send_delay_time DATETIME,
    message_request TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_extend_info (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    message_id VARCHAR(64),
    plan_id VARCHAR(64),
    start_time INT,
    time_cycle INT,
    time_unit VARCHAR(16),
    task_join_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_file (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    message_id VARCHAR(64),
    file_name VARCHAR(255),
    annex_url VARCHAR(512),
    enable VARCHAR(8),
    attach_flag VARCHAR(8),
    content_id VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_info (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    app_code VARCHAR(64),
    sender_code VARCHAR(64),
    sender_name VARCHAR(64),
    send_time DATETIME,
    send_delay_time DATETIME,
    status VARCHAR(32),
    message_content TEXT,
    structured_data TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_send_record (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    message_id VARCHAR(64),
    topic_name VARCHAR(255),
    recipient_id VARCHAR(64),
    recipient_name VARCHAR(64),
    send_time DATETIME,
    status VARCHAR(32),
    receive_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_template (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    title VARCHAR(255),
    message_body TEXT,
    type VARCHAR(32),
    enable VARCHAR(8),
    code VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS message_time (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    message_id VARCHAR(64),
    send_type VARCHAR(8),
    send_date VARCHAR(16),
    send_time VARCHAR(16),
    count BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS receiver (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    receiver VARCHAR(64),
    receiver_name VARCHAR(64),
    receiver_type VARCHAR(8),
    message_id VARCHAR(64),
    is_read VARCHAR(8),
    is_collect VARCHAR(8),
    receive_time DATETIME,
    parent_receiver_id VARCHAR(64),
    enable VARCHAR(8),
    is_received VARCHAR(8),
    is_ws_success VARCHAR(8),
    is_os_success VARCHAR(8),
    is_sms_success VARCHAR(8),
    phone_no VARCHAR(32),
    email VARCHAR(128),
    sms_try_times SMALLINT,
    ws_try_times SMALLINT,
    os_try_times SMALLINT,
    is_mail_success VARCHAR(8),
    mail_try_times SMALLINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    valid_flag INT
);

CREATE TABLE IF NOT EXISTS patient_in_hosp_record (
    patient_id VARCHAR(64),
    ward_code VARCHAR(64),
    admit_date DATETIME,
    discharge_date DATETIME,
    admit_diag_name VARCHAR(255),
    pat_status_code VARCHAR(8),
    status VARCHAR(8)
);
