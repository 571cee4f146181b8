CREATE TABLE IF NOT EXISTS approval (
    approval_request_id      VARCHAR(64) PRIMARY KEY,
    user_doc_id              VARCHAR(100),
    db_doc_id                VARCHAR(100),
    comment                  VARCHAR(4000),
    doc_approval_status_code VARCHAR(30),
    doc_type                 VARCHAR(100),
    finish_date              TIMESTAMP,
    requester_id             VARCHAR(100),
    requester_name           VARCHAR(200),
    draft_datetime           TIMESTAMP,
    doc_title                VARCHAR(1000),
    approval_ver_sequence    INT,
    lob_id                   VARCHAR(64),
    approval_fault           BOOLEAN DEFAULT FALSE,
    status                   VARCHAR(10),
    internal_approval        BOOLEAN DEFAULT FALSE,
    approval_type            VARCHAR(30),
    revision                 VARCHAR(30),
    server_locale            VARCHAR(10),
    sbm_lang                 VARCHAR(10),
    first_regr_id            VARCHAR(100),
    first_reg_datetime       TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    last_modr_id             VARCHAR(100),
    last_mod_datetime        TIMESTAMP
);

CREATE TABLE IF NOT EXISTS approval_lob (
    lob_id              VARCHAR(64) PRIMARY KEY,
    approval_request_id VARCHAR(64),
    lob_detail          CLOB,
    mht_detail          CLOB,
    created_date        TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS approval_step (
    step_no                       BIGINT AUTO_INCREMENT PRIMARY KEY,
    approval_request_id           VARCHAR(64) NOT NULL,
    approval_person_id            VARCHAR(100),
    approval_person_name          VARCHAR(200),
    approval_step_type            VARCHAR(30),
    description                   VARCHAR(4000),
    finish_date                   TIMESTAMP,
    approval_step_sequence        INT,
    approval_step_from_datetime   TIMESTAMP,
    approval_status               VARCHAR(10),
    approval_person_company_name  VARCHAR(200),
    approval_person_dept_name     VARCHAR(200),
    approval_person_position_name VARCHAR(200),
    approval_person_dept_code     VARCHAR(100),
    approval_person_position_code VARCHAR(100),
    approval_person_company_code  VARCHAR(100),
    first_reg_datetime            TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    first_regr_id                 VARCHAR(100),
    last_mod_datetime             TIMESTAMP,
    last_modr_id                  VARCHAR(100),
    auto_approval                 BOOLEAN DEFAULT FALSE,
    parallel_process              BOOLEAN DEFAULT FALSE,
    deleted                       BOOLEAN DEFAULT FALSE,
    deleted_date                  TIMESTAMP,
    delegated                     BOOLEAN DEFAULT FALSE,
    origin_person_id              VARCHAR(100),
    origin_person_name            VARCHAR(200),
    origin_person_dept_name       VARCHAR(200),
    origin_person_position_name   VARCHAR(200),
    origin_person_company_name    VARCHAR(200),
    origin_person_dept_code       VARCHAR(100),
    origin_person_position_code   VARCHAR(100),
    origin_person_company_code    VARCHAR(100),
    arbitrary                     BOOLEAN DEFAULT FALSE,
    route_modify                  BOOLEAN DEFAULT FALSE,
    body_modify                   BOOLEAN DEFAULT FALSE,
    action_type                   VARCHAR(30)
);

CREATE TABLE IF NOT EXISTS approval_event (
    event_id            VARCHAR(64) PRIMARY KEY,
    approval_request_id VARCHAR(64),
    event_message       CLOB,
    event_code          INT,
    first_reg_datetime  TIMESTAMP
);

CREATE TABLE IF NOT EXISTS dynamic_approval_path (
    path_no            BIGINT AUTO_INCREMENT PRIMARY KEY,
    doc_type           VARCHAR(100) NOT NULL,
    user_id            VARCHAR(100) NOT NULL,
    approval_step_type VARCHAR(30),
    first_regr_id      VARCHAR(100),
    first_reg_datetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS required_approval_user (
    user_no            BIGINT AUTO_INCREMENT PRIMARY KEY,
    doc_type           VARCHAR(100) NOT NULL,
    user_id            VARCHAR(100) NOT NULL,
    first_regr_id      VARCHAR(100),
    first_reg_datetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS approver_delegate (
    user_id                 VARCHAR(100) PRIMARY KEY,
    delegator_id            VARCHAR(100),
    delegator_name          VARCHAR(200),
    delegator_company_name  VARCHAR(200),
    delegator_dept_name     VARCHAR(200),
    delegator_position_name VARCHAR(200),
    start_date              VARCHAR(8),
    end_date                VARCHAR(8)
);

CREATE TABLE IF NOT EXISTS attach_file (
    file_id             VARCHAR(64) PRIMARY KEY,
    doc_id              VARCHAR(100),
    file_name           VARCHAR(500),
    file_extension_name VARCHAR(600),
    file_mime_type_name VARCHAR(200),
    first_reg_datetime  TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS file_download_log (
    log_no             BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id            VARCHAR(100),
    file_name          VARCHAR(500),
    elapsed_millis     BIGINT,
    client_ip          VARCHAR(100),
    first_reg_datetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS template (
    template_type VARCHAR(30)  NOT NULL,
    template_key  VARCHAR(100) NOT NULL,
    content       CLOB,
    PRIMARY KEY (template_type, template_key)
);

-- README example: the body template of the internal LEAVE document (Thymeleaf, read from here)
MERGE INTO template (template_type, template_key, content) KEY (template_type, template_key) VALUES ('APPROVAL', 'LEAVE',
'<html><body><h1 th:text="${title}">title</h1><p>From <span th:text="${from}"></span> to <span th:text="${to}"></span></p><p th:text="${reason}"></p></body></html>');
