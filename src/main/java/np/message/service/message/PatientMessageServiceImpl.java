/*
 * Sends admission messages for patients admitted within a time window, using a Redis entry per
 * patient and ward to tell a new admission from one already handled. The window's records and
 * those patients' full history are each grouped by patient id. Each patient's latest window record
 * is compared with the cached record for its ward to choose an "admit" message, a "diag" message,
 * or nothing. Chosen messages go out in one batch through MessageApi. The new cache values wait in
 * a local map and are written to Redis only once that batch reports success.
 */
package np.message.service.message;

import cn.hutool.core.bean.BeanUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import np.framework.common.pojo.CommonResult;
import np.framework.common.util.json.JsonUtils;
import np.framework.common.util.object.BeanUtils;
import np.framework.common.util.string.StrUtils;
import np.message.api.MessageApi;
import np.message.api.dto.req.PatientMessageReqDTO;
import np.message.dal.dataobject.patient.PatientInHospRecordDO;
import np.message.dal.mysql.patient.PatientInHospRecordMapper;
import np.message.util.RedisUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * 服务实现类
 *
 */
@Service
@Validated
public class PatientMessageServiceImpl implements PatientMessageService {
    private static final Logger log = LoggerFactory.getLogger(PatientMessageServiceImpl.class);

    @Resource
    private RedisUtil redisUtils;

    @Resource
    private PatientInHospRecordMapper patientInHospRecordMapper;

    @Resource
    private MessageApi messageApi;

    @Override
    public void sendPatientInHospRecordMessage(Date startCreateTime, Date endCreateTime) {

        List<PatientInHospRecordDO> recordList = patientInHospRecordMapper.queryPatientInHospRecordListByAdmitDate(startCreateTime, endCreateTime);
        Map<String, List<PatientInHospRecordDO>> recordMap = recordList.stream().collect(Collectors.groupingBy(PatientInHospRecordDO::getPatientId));
        List<String> patientIdList = new ArrayList<>(recordMap.keySet());
        // History is fetched only for patient ids found in the window, so each loop pass can set a
        // new admission against the same patient's earlier stays.
        List<PatientInHospRecordDO> historyRecordList = patientInHospRecordMapper.queryPatientInHospRecordListByPatientIds(patientIdList);
        Map<String, List<PatientInHospRecordDO>> hisRecordMap = historyRecordList.stream().collect(Collectors.groupingBy(PatientInHospRecordDO::getPatientId));
        List<PatientMessageReqDTO> messageReqDTOList = new ArrayList<>();
        // 推送成功后才写入的入院记录缓存
        Map<String, String> historyCache = new HashMap<>();

        Set<String> patientIdSet = hisRecordMap.keySet();
        for (String patientId : patientIdSet) {
            List<PatientInHospRecordDO> patientRecordList = recordMap.get(patientId);
            // Newest first, so getFirst is the latest admission inside the window; its ward picks
            // both the history rows and the cache key used below.
            List<PatientInHospRecordDO> latestRecords = patientRecordList.
                    stream().
                    sorted(Comparator.comparing(PatientInHospRecordDO::getAdmitDate).reversed()).
                    collect(Collectors.toList());

            if (latestRecords.isEmpty())
                continue;

            PatientInHospRecordDO patientInHospRecordDO = latestRecords.getFirst();
            String wardCode = patientInHospRecordDO.getWardCode();
            // Only history rows from the same ward count; a patient with none in that ward is
            // skipped and gets no message.
            List<PatientInHospRecordDO> historyRecord = hisRecordMap.get(patientId).
                    stream().
                    filter(pihrdo -> Objects.equals(pihrdo.getWardCode(), wardCode)).
                    sorted(Comparator.comparing(PatientInHospRecordDO::getAdmitDate).reversed()).
                    collect(Collectors.toList());

            if (historyRecord.isEmpty())
                continue;

            // One entry per patient and ward: patient P1 in ward W2 gives key
            // patient_in_hosp_admit_history_P1_W2, so the same patient in another ward is tracked
            // on its own.
            String key = String.format("patient_in_hosp_admit_history_%s_%s", patientId, wardCode);

            PatientMessageReqDTO messageReqDTO = BeanUtils.toBean(patientInHospRecordDO, PatientMessageReqDTO.class);
            String admitOfHistory = redisUtils.get(key);

            // No cached record for this patient and ward means first admission: queue an "admit"
            // message and cache it once pushed, so the next run compares against it.
            if (admitOfHistory == null) {
                messageReqDTO.setType("admit");
                messageReqDTOList.add(messageReqDTO);
                historyCache.put(key, JsonUtils.toJsonString(messageReqDTO));
                log.info("患者 {} 是首次入院, 入院宣教推送： {}", key, JsonUtils.toJsonString(messageReqDTO));
                continue;
            }

            try {
                // 判断是否为复数
                log.info("患者 {} 历史入院记录： {}", key, admitOfHistory);
                // A cached JSON array is reduced to its first element. Either form is read into a
                // PatientInHospRecordDO, and only its admitDate and admitDiagName are compared
                // below.
                boolean multiResult = admitOfHistory.indexOf("[") == 0;
                PatientInHospRecordDO recordDO = null;
                if (multiResult) {
                    List<PatientInHospRecordDO> patientInHospRecordDOS = JsonUtils.parseArray(admitOfHistory, PatientInHospRecordDO.class);
                    recordDO = patientInHospRecordDOS.getFirst();
                } else {
                    recordDO = JsonUtils.parseObject(admitOfHistory, PatientInHospRecordDO.class);
                }

                if (recordDO != null) {
                    // If the cached admission is on day 1 and the current one on day 5, the later
                    // date queues an "admit" message. An equal date falls through to the diagnosis
                    // check, and an earlier date queues nothing and leaves the cache unchanged.
                    if (messageReqDTO.getAdmitDate().after(recordDO.getAdmitDate())) {
                        messageReqDTOList.add(messageReqDTO);
                        messageReqDTO.setType("admit");
                        historyCache.put(key, JsonUtils.toJsonString(messageReqDTO));
                        log.info("患者 {} 第二次入院, 入院宣教推送： {}", key, JsonUtils.toJsonString(messageReqDTO));
                    }

                    // For the same admission time, a non-null diagnosis that differs from the
                    // cached one queues "diag", for example cached "A" and current "B". An equal
                    // diagnosis sends nothing.
                    if (messageReqDTO.getAdmitDate().equals(recordDO.getAdmitDate()) && Objects.nonNull(messageReqDTO.getAdmitDiagName()) && !messageReqDTO.getAdmitDiagName().equals(recordDO.getAdmitDiagName())) {
                        messageReqDTO.setType("diag");
                        messageReqDTOList.add(messageReqDTO);
                        historyCache.put(key, JsonUtils.toJsonString(messageReqDTO));
                        log.info("患者 {} 带疾病诊断入院, 疾病诊断推送： {}", key, JsonUtils.toJsonString(messageReqDTO));
                    }
                }

            } catch (Exception ex) {
                log.error("历史入院记录解析异常： {}", ex.getMessage());
                // Dropping the entry makes the next run find no cached record, so that patient is
                // then handled as a first admission.
                redisUtils.remove(key);
            }
        }

        if (!messageReqDTOList.isEmpty()) {
            List<PatientMessageReqDTO> messageDtoList = new ArrayList<>();
            // Each "admit" item with a non-empty diagnosis is followed by a copy typed "diag", so
            // such an admission pushes two messages. Items already typed "diag" are pushed once.
            messageReqDTOList.forEach(item -> {
                messageDtoList.add(item);
                if (StrUtils.isNotEmpty(item.getAdmitDiagName())) {
                    if ("admit".equals(item.getType())) {
                        PatientMessageReqDTO messageDto = new PatientMessageReqDTO();
                        BeanUtil.copyProperties(item, messageDto);
                        messageDto.setType("diag");
                        messageDtoList.add(messageDto);
                    }
                }
            });
            log.info("二次入院宣教记录推送： {}", JsonUtils.toJsonString(messageDtoList));
            CommonResult<String> result = messageApi.executePatientInHospRecordMessage(messageDtoList);
            // 推送失败时不记录，下次执行重新推送
            if (result != null && "SUCCESS".equals(result.getData())) {
                // This is all-or-nothing for the batch: one SUCCESS result writes every pending
                // key. Each stored value is the pushed DTO as JSON, which later runs parse back at
                // the comparison step.
                historyCache.forEach(redisUtils::set);
            }
        }
    }
}
